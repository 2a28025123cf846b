/*
 * Fails a string field that is shorter than minLength. The message is looked up in resources by
 * errorKey.
 */
package com.ixvoza.application.web.validator;

import org.apache.commons.lang.StringUtils;
import org.apache.wicket.model.ResourceModel;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.ValidationError;
import org.apache.wicket.validation.validator.AbstractValidator;

public class MinLengthValidator extends AbstractValidator<String> {

	private static final long serialVersionUID = 1L;
	
	private int minLength;
	
	private String errorKey;

	public MinLengthValidator(int minLength, String errorKey) {
		super();
		this.errorKey = errorKey;
		this.minLength = minLength;
	}

	@Override
	protected void onValidate(IValidatable<String> validatable) {
		// StringUtils.length treats null as length 0. With minLength 3, "ab" has length 2 and
		// fails.
		if (StringUtils.length(validatable.getValue()) < minLength) {
			ValidationError error = new ValidationError();
			// The key is resolved only when validation fails, using the resources available at
			// that time.
			error.setMessage(new ResourceModel(errorKey).getObject());
			validatable.error(error);
		}		

	}

}
