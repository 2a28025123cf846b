package com.ixvoza.application.logging;

import com.ixvoza.application.AppConstants;
import com.ixvoza.application.util.CommonConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.cglib.proxy.Enhancer;
import net.sf.cglib.proxy.MethodInterceptor;
import net.sf.cglib.proxy.MethodProxy;

import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes timing entries as application:object:method:start:end:elapsed to the metrics logger.
 * Timing is switched by the metrics.enable property.
 */
public class MetricsUtil {
	// AE metrics
	private final static Logger metricsLog = 
		LoggerFactory.getLogger(AppConstants.METRICS_LOGGER_NAME);
	
	public static boolean isEnabled() {
		return CommonConfig.isProperty(CommonConfig.KEY_METRICS_ENABLE);
	}
	
	public static void log(String applicationName, String object, String method, long start, long end) {
		SimpleDateFormat sdf = new SimpleDateFormat(AppConstants.LOG_FILE_DATE_FORMAT);
		String startDate = sdf.format(new Date(start));
		String endDate = sdf.format(new Date(end));
		// Elapsed is end minus start in milliseconds. For example, start 1000 and end 1250 give
		// 250.
		String elapsed = ""+(end - start);
		
		String[] fields = new String[] {applicationName, object, method, startDate, endDate, elapsed};
		metricsLog.info(StringUtils.join(fields, ":"));
	}
	
	
	/** Create a new instance of the stub given in argument, with metrics enabled.
	 * No metrics are log when the application has not been configured for.
	 * 
	 * @param stubClass	the class of the stub to be created
	 * @param serviceLocation	the location passed to the stub constructor
	 * @param appName	the application name written in the metrics entries
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newMetricsAxisStub(Class<T> stubClass, String serviceLocation, final String appName) {
		// Only Axis2 Stub subclasses are accepted. Anything else fails before the constructor
		// lookup.
		if (!Stub.class.isAssignableFrom(stubClass)) {
			throw new IllegalArgumentException("Cannot enhance the class <" + stubClass.getName() + "> because " 
					+ "it is not an Axis stub (i.e. an instance of " + Stub.class.getName() + ")");
		}
		
		// check for a constructor with a single String argument
		final Class<?>[] constructorArgTypes = new Class<?>[] 
		                            {String.class};
		final Object[] constructorArgs = new Object[] {serviceLocation};
		
		Constructor<T> constructor;
		try {
			// getConstructor finds only a public constructor taking just the location String. Both
			// the plain path and the enhanced path call it.
			constructor = stubClass.getConstructor(constructorArgTypes);
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot enhance the class <" + stubClass.getName() + "> because " 
					+ "it does not have a constructor with the 2 arguments "
					+ "(" + ConfigurationContext.class.getName() 
					+ ", " + String.class.getName()
					+ ")",
					e);
		}		
		
		// With metrics off at creation, a plain stub is returned with no interception. Enabling
		// metrics later does not affect that instance.
		if (!isEnabled()) {	// no metrics => just instantiate the stub
			try {
				return constructor.newInstance(constructorArgs);
			} catch (Exception e) {
				throw new RuntimeException("Cannot instantiate " + stubClass.getName(), e);
			}
		}	// else create the enhancer
	
		// create the Enhancer
		Enhancer enhancer = new Enhancer();
		// cglib builds a subclass of the stub, so stubClass must not be final.
		enhancer.setSuperclass(stubClass);
		
		// set the callback (i.e. intercept only the method of the current class and not the parent's one)
		enhancer.setCallback(new MethodInterceptor() {
			@Override
			public Object intercept(Object obj, Method method, Object[] args, 
					MethodProxy proxy) throws Throwable {
				// The property is checked again on every call, so an enhanced stub stops timing
				// once metrics.enable is off. Non-public methods and methods declared by
				// superclasses pass straight through.
				if (!MetricsUtil.isEnabled()
					|| !Modifier.isPublic(method.getModifiers())
					|| !method.getDeclaringClass().equals(stubClass)) 
				{	// don't log other methods than the current stub class ones
					return proxy.invokeSuper(obj, args);
				}
				
				// The finally block logs even when the call throws, so failed calls are timed too.
				long start = System.currentTimeMillis();
				try {
					return proxy.invokeSuper(obj, args);
				} finally {
					long end = System.currentTimeMillis();
					String object = stubClass.getName();
					String methodName = method.getName();
					MetricsUtil.log(appName, object, methodName, start, end);
				}
			}
		});
		
		// Calls the superclass constructor that takes the same single String argument.
		Object proxy = enhancer.create(constructorArgTypes, constructorArgs);
		return castNoWarning(proxy);
	}	
	
	/**
	 * The unchecked cast is confined here. The object cglib creates is a subclass of stubClass.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T castNoWarning(Object obj) {
		return (T) obj;
	}
}
