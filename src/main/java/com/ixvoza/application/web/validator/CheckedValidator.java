/*
 * Fails a Boolean field whose value is false, such as a checkbox that must be ticked. The error
 * message is the text held by the given model.
 */
package com.ixvoza.application.web.validator;

import org.apache.wicket.model.IModel;
import org.apache.wicket.validation.IValidatable;
import org.apache.wicket.validation.ValidationError;
import org.apache.wicket.validation.validator.AbstractValidator;

public class CheckedValidator extends AbstractValidator<Boolean> {

	private static final long serialVersionUID = 1L;

	private final IModel<String> errorKey;

	public CheckedValidator(IModel<String> errorKey) {
		this.errorKey = errorKey;
	}

	@Override
	protected void onValidate(IValidatable<Boolean> validatable) {

		Boolean value = validatable.getValue();

		if (!value) {
			ValidationError error = new ValidationError();
			// The model is read only when validation fails, so the message follows the model's
			// value at that moment.
			error.setMessage(errorKey.getObject());
			validatable.error(error);
		}
	}

}
