/*
 * A form-level validator that checks whether three drop-down choices for day, month and year form
 * a real calendar date, and reports a single message when they do not. Wicket gets the fields from
 * getDependentFormComponents. It then calls validate, which maps each raw input index to its
 * choice text and tries to build a Joda date from the numbers.
 */
package com.ixvoza.application.web.validator;

import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;
import org.apache.wicket.validation.ValidationError;
import org.joda.time.DateMidnight;
import org.joda.time.IllegalFieldValueException;

public class DateValidator extends AbstractFormValidator {
	
	private static final long serialVersionUID = 1L;
	private DropDownChoice<String>[] components;

	private String message;

	public DateValidator(DropDownChoice<String> dayField,
			DropDownChoice<String> monthField, DropDownChoice<String> yearField, String message) 
	{
		if (dayField == null)
		{
			throw new IllegalArgumentException(
					"argument dayField cannot be null");
		}

		if (monthField == null)
		{
			throw new IllegalArgumentException(
					"argument monthField cannot be null");
		}
		
		if (yearField == null)
		{
			throw new IllegalArgumentException(
					"argument yearField cannot be null");
		}
		
		// The order is day, month, year, and validate reads the fields back by index 0, 1 and 2.
		components = (DropDownChoice<String>[]) new DropDownChoice<?>[] { dayField, monthField, yearField };

		this.message = message;
	}

	/**
	 * @see org.apache.wicket.markup.html.form.validation.IFormValidator#getDependentFormComponents()
	 */
	@Override
	public FormComponent<?>[] getDependentFormComponents()
	{
		return components;
	}

	/**
	 * @see org.apache.wicket.markup.html.form.validation.IFormValidator#validate(org.apache.wicket.markup.html.form.Form)
	 */
	@Override
	public void validate(Form<?> form)
	{
		DropDownChoice<String> dayField = components[0];
		DropDownChoice<String> monthField = components[1];
		DropDownChoice<String> yearField = components[2];
		
		// getInput gives the index of the selected choice, so it is looked up in the choice list
		// before parsing. Input "0" with a first choice of "1" yields 1.
		String year = yearField.getChoices().get(Integer.parseInt(yearField
				.getInput()));

		String month = monthField.getChoices().get(Integer.parseInt(monthField
				.getInput()));
		
		String day = dayField.getChoices().get(Integer.parseInt(dayField
				.getInput()));

		// constructing the date rejects impossible day/month combinations
		try
		{
			@SuppressWarnings("unused")
			DateMidnight dateMidnight = new DateMidnight(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
		}
		catch (IllegalFieldValueException e) 
		{
			ValidationError error = new ValidationError();
			error.setMessage(message);
			// The message goes on the year field only. Empty errors on month and day mark those
			// two fields invalid as well.
			yearField.error(error);
			monthField.error("");
			dayField.error("");
		}
	}
}
