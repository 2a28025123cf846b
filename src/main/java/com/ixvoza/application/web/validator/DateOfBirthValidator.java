/*
 * A form-level validator that rebuilds a date from three drop-down choices and rejects it when the
 * age in whole years is below a minimum. Wicket gets the three fields from
 * getDependentFormComponents. It then runs validate, which turns each field's raw input into its
 * choice text, builds a Joda date from the numbers, and compares the years since that date with
 * minAge.
 */
package com.ixvoza.application.web.validator;

import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.FormComponent;
import org.apache.wicket.markup.html.form.validation.AbstractFormValidator;
import org.apache.wicket.validation.ValidationError;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.IllegalFieldValueException;
import org.joda.time.Years;

public class DateOfBirthValidator extends AbstractFormValidator 
{
	private static final long serialVersionUID = 1L;
	private DropDownChoice<String>[] components;

	private String message;

	private int minAge;
	
	public DateOfBirthValidator(DropDownChoice<String> dayField,
			DropDownChoice<String> monthField, 
			DropDownChoice<String> yearField,		
			int minAge,
			String message) 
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
		components = (DropDownChoice<String>[]) new DropDownChoice<?>[] { dayField, monthField, yearField};

		this.message = message;

		this.minAge = minAge;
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
		
		// The raw input is the index of the selected choice, not its text. For example, input "2"
		// picks the third choice, and that choice's text is then parsed as the year.
		String year = yearField.getChoices().get(Integer.parseInt(yearField
				.getInput()));

		String month = monthField.getChoices().get(Integer.parseInt(monthField
				.getInput()));
		
		String day = dayField.getChoices().get(Integer.parseInt(dayField
				.getInput()));
		
		// validar se a idade mínima está preenchida
		
		int age;
		try
		{
			DateMidnight birthdate = new DateMidnight(Integer.parseInt(year),Integer.parseInt(month),Integer.parseInt(day));
			
			DateTime now = new DateTime();
			
			// Only whole years count: one day before the eighteenth birthday gives 17, so a minAge
			// of 18 fails.
			age = Years.yearsBetween(birthdate, now).getYears();
		}
		catch (IllegalFieldValueException e)
		{
			// A day that the month does not have, such as 31 April, is marked like an age under
			// the minimum.
			age = Integer.MIN_VALUE;
		}
		
		if(age < minAge)
		{
			ValidationError error = new ValidationError();
			error.setMessage(message);
			// The message is placed on the year field only. Month and day get empty errors, so all
			// three show as invalid without repeating the text.
			yearField.error(error);
			monthField.error("");
			dayField.error("");
		}
	}
}
