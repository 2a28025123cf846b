package com.ixvoza.application.errors;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Unchecked error carrying a code and message for an HTTP reply. Status stays 500 (internal
 * server error) unless the three-argument constructor sets it.
 */
public class ServiceException extends RuntimeException {
    
    private static final long serialVersionUID = 1L;
    private String errorCode;
    private String errorMessage;
    private int status = Response.Status.INTERNAL_SERVER_ERROR.getStatusCode();
    private String severity;
    private String application;
    private String fqn;
    private String method;

    /**
     * Leaves code and message unset, so getResponseError reports a null code and detail with status
     * 500.
     */
    public ServiceException(Throwable ex) {
        super(ex);
    }

    public ServiceException(String errorCode, String errorMessage, int status) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.status = status;
    }

    public ServiceException(String errorCode, String errorMessage, String severity, String application, String fqn, String method) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.severity = severity;
        this.application = application;
        this.fqn = fqn;
        this.method = method;
    }
    
    /**
     * Plain text gets this exception's toString() as entity, while XML or JSON get the Error object for
     * serialisation. Any other type returns null. type must not be null.
     */
    public Response getResponseError(String type){
        
        Error error = new Error();
        Response r;
        error.setCode(this.errorCode);
        error.setDetail(this.errorMessage);
        
        if (type.equals(MediaType.TEXT_PLAIN)) {
            r = Response.status(this.status).entity(toString()).type(MediaType.TEXT_PLAIN).build();
        } else if (type.equals(MediaType.APPLICATION_XML) || type.equals(MediaType.APPLICATION_JSON)) {
            r = Response.status(this.status).entity(error).build();            
        } else{
            r = null;
        }      
        
        return r;
    }
    
    public void setSeverity(String severity){
    	this.severity = severity;
    }
    
    public String getSeverity(){
    	// The getters for severity, application, FQN and method return an empty string instead of
    	// null.
    	return this.severity == null ? "" : this.severity;
    }
    
    public void setApplication(String application){
    	this.application = application;
    }
    
    public String getApplication(){
    	return this.application == null ? "" : this.application;
    }
    
    public void setFQN(String fqn){
    	this.fqn = fqn;
    }
    
    public String getFQN(){
    	return this.fqn == null ? "" : this.fqn;
    }
    
    public void setMethod(String method){
    	this.method = method;
    }
    
    public String getMethod(){
    	return this.method == null ? "" : this.method;
    }
    
    public String getErrorMessage(){
        return this.errorMessage;
    }
    
    @Override
    public String toString() {
        return "error code:" + errorCode + " detail message:" + errorMessage;
    }

    /**
     * @return the errorCode
     */
    public String getErrorCode() {
        return errorCode;
    }
}
