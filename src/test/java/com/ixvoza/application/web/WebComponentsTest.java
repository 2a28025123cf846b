/*
 * Exercises the shared Wicket components, behaviors, validators and application hooks through
 * WicketTester, on pages built from inline markup. setUp makes a fresh TestApp and clears the
 * static calls list, where anonymous subclasses record their callbacks, so each test sees only its
 * own calls. The class is Serializable because dialogPage's links are inner classes holding this
 * test, and Wicket serializes them with the page.
 */
package com.ixvoza.application.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixvoza.application.AppConstants;
import com.ixvoza.application.LogCapture;
import com.ixvoza.application.util.CommonConfig;
import com.ixvoza.application.util.HttpUtils;
import com.ixvoza.application.util.ReflectUtils;
import com.ixvoza.application.util.WicketUtils;
import com.ixvoza.application.web.behaviors.OnClickBehavior;
import com.ixvoza.application.web.behaviors.TooltipBehavior;
import com.ixvoza.application.web.TestApp.MarkupPage;
import com.ixvoza.application.web.components.BootstrapModalPanel;
import com.ixvoza.application.web.components.BootstrapModalWindow;
import com.ixvoza.application.web.components.ComponentsFeedbackMessageFilter;
import com.ixvoza.application.web.components.ConfirmPanel;
import com.ixvoza.application.web.components.ExpandablePanel;
import com.ixvoza.application.web.components.MessagePanel;
import com.ixvoza.application.web.components.ModalDialog;
import com.ixvoza.application.web.components.SimpleMultilineLabel;
import com.ixvoza.application.web.components.TextLabel;
import com.ixvoza.application.web.components.feedback.BootstrapFeedbackPanel;
import com.ixvoza.application.web.validator.CheckedValidator;
import com.ixvoza.application.web.validator.DateOfBirthValidator;
import com.ixvoza.application.web.validator.DateValidator;
import com.ixvoza.application.web.validator.MinLengthValidator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.wicket.Component;
import org.apache.wicket.RequestCycle;
import org.apache.wicket.ajax.AjaxRequestTarget;
import org.apache.wicket.ajax.markup.html.AjaxLink;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.form.CheckBox;
import org.apache.wicket.markup.html.form.DropDownChoice;
import org.apache.wicket.markup.html.form.Form;
import org.apache.wicket.markup.html.form.TextField;
import org.apache.wicket.markup.html.panel.Panel;
import org.apache.wicket.model.Model;
import org.apache.wicket.feedback.FeedbackMessage;
import org.apache.wicket.protocol.http.SecondLevelCacheSessionStore;
import org.apache.wicket.protocol.http.pagestore.DiskPageStore;
import org.apache.wicket.util.tester.FormTester;
import org.apache.wicket.util.tester.WicketTester;
import org.junit.Before;
import org.junit.Test;

public class WebComponentsTest implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so that anonymous components made in static helpers can record into it.
	 */
	static final List<String> calls = new ArrayList<String>();

	/**
	 * Transient, so serializing a page that refers to this test leaves the tester out.
	 */
	transient WicketTester tester;

	@Before
	public void setUp() {
		calls.clear();
		tester = new WicketTester(new TestApp());
	}

	static MarkupPage modalPage() {
		MarkupPage page = new MarkupPage("<a wicket:id=\"confirm\">Delete</a><div wicket:id=\"window\"></div>");
		BootstrapModalWindow window = new BootstrapModalWindow("window");
		page.add(window);
		// The panel is bound to the window it opens. getMessage gives the dialog text, and
		// onSubmit is the action run on OK.
		page.add(new ConfirmPanel("confirm", "Delete item", "Yes", window) {
			private static final long serialVersionUID = 1L;

			@Override
			public String getMessage() {
				return "Really delete?";
			}

			@Override
			public void onSubmit() {
				calls.add("submit");
			}
		});
		return page;
	}

	@Test
	public void confirmPanelOpensModalAndSubmits() {
		tester.startPage(modalPage());
		// data-target must point at the window's inner container, which is what Bootstrap's modal
		// toggle shows.
		String windowId = tester.getComponentFromLastRenderedPage("window:container").getMarkupId();
		assertEquals("#" + windowId, tester.getTagByWicketId("confirm").getAttribute("data-target"));
		assertEquals("modal", tester.getTagByWicketId("confirm").getAttribute("data-toggle"));

		// Clicking fills the modal with the header, message and button text given to the panel.
		tester.clickLink("confirm");
		tester.assertLabel("window:container:modalPanel:header", "Delete item");
		tester.assertLabel("window:container:modalPanel:content:message", "Really delete?");
		tester.assertLabel("window:container:modalPanel:submit:okButton", "Yes");

		// The Ajax submit must reach onSubmit exactly once.
		tester.executeAjaxEvent("window:container:modalPanel:submit", "onclick");
		assertEquals(Arrays.asList("submit"), calls);
	}

	@Test
	public void modalCancelCallsOnCancel() {
		MarkupPage page = new MarkupPage("<div wicket:id=\"window\"></div>");
		BootstrapModalWindow window = new BootstrapModalWindow("window");
		// The panel takes MODAL_PANEL_ID, and the component paths below address it as modalPanel.
		window.setModalPanel(new BootstrapModalPanel(BootstrapModalWindow.MODAL_PANEL_ID, "Header", "OK") {
			private static final long serialVersionUID = 1L;

			@Override
			public Panel getContent(String id) {
				return new MessagePanel(id, "message") {
					private static final long serialVersionUID = 1L;

					@Override
					public void onSubmit() {
					}
				};
			}

			@Override
			public void onCancel(AjaxRequestTarget target) {
				calls.add("cancel");
			}
		});
		page.add(window);
		tester.startPage(page);
		// The cancel link must call onCancel.
		tester.clickLink("window:container:modalPanel:cancel");
		assertEquals(Arrays.asList("cancel"), calls);
	}

	@Test
	public void expandablePanelTogglesByAjax() {
		MarkupPage page = new MarkupPage("<div wicket:id=\"panel\"></div>");
		page.add(new ExpandablePanel("panel") {
			private static final long serialVersionUID = 1L;

			@Override
			protected Component createHeader(String id) {
				return new Label(id, "header");
			}

			@Override
			protected Component createBody(String id) {
				return new Label(id, "body");
			}
		});
		tester.startPage(page);
		tester.assertVisible("panel:collapsedContainer");
		tester.assertInvisible("panel:expandedContainer");
		assertEquals("Expand", tester.getTagByWicketId("expandImage").getAttribute("title"));

		// Each click swaps which container is visible, and after expanding the body label appears
		// in the response.
		tester.executeAjaxEvent("panel:collapsedContainer:expandImage", "onclick");
		tester.assertInvisible("panel:collapsedContainer");
		tester.assertVisible("panel:expandedContainer");
		tester.assertContains("body");

		tester.executeAjaxEvent("panel:expandedContainer:collapseImage", "onclick");
		tester.assertVisible("panel:collapsedContainer");
	}

	/**
	 * The link adds an error or info message to itself and passes its parent box to WicketUtils.
	 * The box does not contain the feedback panel, yet the test expects that panel in the Ajax
	 * response.
	 */
	static AjaxLink<Void> messageLink(String id, final boolean error) {
		return new AjaxLink<Void>(id) {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				if (error) {
					error("Something failed");
				} else {
					info("Saved");
				}
				WicketUtils.addFeedbackPanelsToAjaxTarget(target, getParent());
			}
		};
	}

	static MarkupPage feedbackPage() {
		MarkupPage page = new MarkupPage("<div wicket:id=\"feedback\"></div><div wicket:id=\"box\">"
				+ "<a wicket:id=\"fail\">f</a><a wicket:id=\"save\">s</a></div>");
		WebMarkupContainer box = new WebMarkupContainer("box");
		page.add(new BootstrapFeedbackPanel("feedback"), box);
		box.add(messageLink("fail", true), messageLink("save", false));
		return page;
	}

	@Test
	public void feedbackPanelStyleFollowsLevel() {
		tester.startPage(feedbackPage());
		tester.clickLink("box:fail");
		tester.assertComponentOnAjaxResponse("feedback");
		// An error is shown with alert-danger and a bold heading.
		tester.assertContains("class=\"alert alert-danger\">\\s*<strong>Please check the following</strong>");

		// messages rendered by Ajax stay in the session until a later full request
		tester.getWicketSession().getFeedbackMessages().clear();
		tester.clickLink("box:save");
		tester.assertContains("class=\"alert alert-success\"");

		// Cleared again, so the warning is the only message on the fresh page.
		tester.getWicketSession().getFeedbackMessages().clear();
		MarkupPage page = feedbackPage();
		// A warning added before rendering, on a container rather than a link, gives
		// alert-warning.
		page.get("box").warn("Parcel is oversized");
		tester.startPage(page);
		tester.assertContains("class=\"alert alert-warning\"");
	}

	/**
	 * The form has a checkbox that must be ticked and a name of at least three characters. Day,
	 * month and year offer 1 to 31, 1 to 12, and 1990 or the current year. DateValidator is
	 * optional so that its absence can be tested, while DateOfBirthValidator with age 18 is always
	 * added.
	 */
	static MarkupPage formPage(boolean dateValidator) {
		MarkupPage page = new MarkupPage("<form wicket:id=\"form\"><input type=\"checkbox\" wicket:id=\"terms\"/>"
				+ "<input type=\"text\" wicket:id=\"name\"/><select wicket:id=\"day\"></select>"
				+ "<select wicket:id=\"month\"></select><select wicket:id=\"year\"></select></form>");
		Form<Void> form = new Form<Void>("form");
		page.add(form);
		form.add(new CheckBox("terms", new Model<Boolean>(false)).add(new CheckedValidator(Model.of("Accept the terms"))));
		form.add(new TextField<String>("name", new Model<String>()).add(new MinLengthValidator(3, "name.short")));
		List<String> days = new ArrayList<String>();
		for (int d = 1; d <= 31; d++) {
			days.add(String.valueOf(d));
		}
		DropDownChoice<String> day = new DropDownChoice<String>("day", new Model<String>(), days);
		DropDownChoice<String> month = new DropDownChoice<String>("month", new Model<String>(), days.subList(0, 12));
		// Any date in the current year is less than 18 years ago, so picking it gives Too young.
		String thisYear = String.valueOf(new org.joda.time.DateTime().getYear());
		DropDownChoice<String> year = new DropDownChoice<String>("year", new Model<String>(), Arrays.asList("1990", thisYear));
		form.add(day, month, year);
		if (dateValidator) {
			form.add(new DateValidator(day, month, year, "No such date"));
		}
		form.add(new DateOfBirthValidator(day, month, year, 18, "Too young"));
		return page;
	}

	/**
	 * select takes an option index, not a value. Day 30 is 31, month 1 is February, and year 0 is
	 * 1990 while year 1 is the current year.
	 */
	FormTester fillForm(boolean terms, String name, int day, int month, int year, boolean dateValidator) {
		tester.startPage(formPage(dateValidator));
		FormTester form = tester.newFormTester("form");
		form.setValue("terms", String.valueOf(terms));
		form.setValue("name", name);
		form.select("day", day);
		form.select("month", month);
		form.select("year", year);
		return form;
	}

	@Test
	public void validatorsReportBadInput() {
		// 31 February 1990 is rejected together with the unticked box and the two-character name.
		// The name.short key gives the text Name too short.
		fillForm(false, "ab", 30, 1, 0, true).submit();
		List<String> errors = new ArrayList<String>();
		for (Object message : tester.getMessages(FeedbackMessage.ERROR)) {
			errors.add(message.toString());
		}
		assertTrue(errors.toString(), errors.containsAll(Arrays.asList("Accept the terms", "Name too short", "No such date")));

		// 1 January of the current year is a real date but too young. Two more error messages with
		// empty text are expected beside it.
		fillForm(true, "abc", 0, 0, 1, true).submit();
		tester.assertErrorMessages(new String[] { "Too young", "", "" });

		// on its own, DateOfBirthValidator marks a day that the month lacks (31 April)
		fillForm(true, "abc", 30, 3, 0, false).submit();
		tester.assertErrorMessages(new String[] { "Too young", "", "" });

		// 1 January 1990 with the box ticked and a three-letter name passes every check.
		fillForm(true, "abc", 0, 0, 0, true).submit();
		tester.assertNoErrorMessage();
	}

	@Test
	public void labelsRenderTextAndLines() {
		MarkupPage page = new MarkupPage("<span wicket:id=\"text\"></span><p wicket:id=\"lines\"></p>");
		TextLabel text = new TextLabel("text", "first");
		page.add(text, new SimpleMultilineLabel("lines", Arrays.asList("a<b", "c")));
		tester.startPage(page);
		// Each string is HTML-escaped and becomes one line, joined by br tags.
		tester.assertContains("a&lt;b<br/>c");
		// Changing the text of the same label shows on the next render.
		text.setText("second");
		tester.startPage(page);
		tester.assertLabel("text", "second");
	}

	/**
	 * Both links act on the dialog passed in, so a test can open and close it and read the script
	 * in each Ajax response.
	 */
	MarkupPage dialogPage(final ModalDialog<String> dialog) {
		MarkupPage page = new MarkupPage("<div wicket:id=\"dialog\"></div><a wicket:id=\"open\">o</a><a wicket:id=\"close\">c</a>");
		page.add(dialog);
		page.add(new AjaxLink<Void>("open") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				dialog.open(target);
			}
		});
		page.add(new AjaxLink<Void>("close") {
			private static final long serialVersionUID = 1L;

			@Override
			public void onClick(AjaxRequestTarget target) {
				dialog.close(target);
			}
		});
		return page;
	}

	@Test
	public void modalDialogOpensAndClosesByScript() {
		// The 100 reappears as the amount subtracted from the window height, and #name is the
		// element focused on opening.
		final ModalDialog<String> dialog = new ModalDialog<String>("dialog", ".content", 100, 50, "#name");
		tester.startPage(dialogPage(dialog));
		tester.clickLink("open");
		String open = tester.getServletResponse().getDocument();
		// Opening turns off page scrolling and shows the dialog by its markup id.
		assertTrue(open, open.contains("jQuery('body').css('overflow', 'hidden');jQuery('#" + dialog.getMarkupId() + "').show();"));
		assertTrue(open.contains("var maxHeight = jQuery(window).height() - 100;"));
		assertTrue(open.contains("jQuery('#name').focus();"));

		tester.clickLink("close");
		// Closing restores scrolling and hides the dialog.
		assertTrue(tester.getServletResponse().getDocument()
				.contains("jQuery('body').css('overflow', '');jQuery('#" + dialog.getMarkupId() + "').hide();"));

		// the id-only dialog keeps the defaults of the others
		ModalDialog<String> plain = new ModalDialog<String>("dialog");
		tester.startPage(dialogPage(plain));
		tester.clickLink("open");
		open = tester.getServletResponse().getDocument();
		assertTrue(open, open.contains("jQuery('body').css('overflow', 'hidden');jQuery('#" + plain.getMarkupId() + "').show();"));
		// With only an id, the content selector is .visuraloverlaycontent and nothing is
		// subtracted from the height.
		assertTrue(open.contains("var content = jQuery('.visuraloverlaycontent');var overlay"));
		assertTrue(open.contains("var maxHeight = jQuery(window).height() - 0;"));
	}

	/**
	 * Its constructor throws, so starting it runs the application's handling of runtime
	 * exceptions.
	 */
	public static class FailingPage extends MarkupPage {
		public FailingPage() {
			throw new IllegalStateException("page failed");
		}
	}

	@Test
	public void runtimeExceptionIsLoggedWithApplicationName() {
		// With aelog.enable set, a line is expected in the AE log as well as in the error log.
		CommonConfig.setProperty("aelog.enable", "true");
		LogCapture errors = new LogCapture(AppConstants.ERROR_LOGGER_NAME);
		LogCapture ae = new LogCapture(AppConstants.AE_LOGGER_NAME);
		try {
			tester.startPage(FailingPage.class);
		} catch (RuntimeException expected) {
			// the tester passes the exception on after the request cycle has handled it
		} finally {
			// Closed in finally, so a failure cannot leave the captures or the property in place
			// for other tests.
			errors.close();
			ae.close();
			CommonConfig.getPropertiesList().remove("aelog.enable");
		}
		assertEquals(1, errors.lines.size());
		// The error line starts with UNKNOWN_ERROR. The AE line carries the code, the level and
		// the name from getApplicationName.
		assertTrue(errors.lines.get(0), errors.lines.get(0).startsWith("UNKNOWN_ERROR :: "));
		assertEquals(1, ae.lines.size());
		assertTrue(ae.lines.get(0), ae.lines.get(0).contains(":UNKNOWN_ERROR:ERROR:test-app:"));
	}

	@Test
	public void keptParameterIsAddedToPageUrls() {
		tester.setupRequestAndResponse();
		tester.getServletRequest().setParameter("lang", "de");
		// The request carries lang=de, and TestApp keeps lang, so the built page URL must end with
		// it.
		CharSequence url = tester.createRequestCycle().urlFor(MarkupPage.class, null);
		assertTrue(url.toString(), url.toString().endsWith("lang=de"));
	}

	@Test
	public void behaviorsDecorateAndReact() {
		MarkupPage page = new MarkupPage("<span wicket:id=\"tip\"></span>");
		Label tip = new Label("tip", "?");
		tip.add(new TooltipBehavior("Help text"));
		tip.add(new OnClickBehavior() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void onClick(AjaxRequestTarget target) {
				calls.add("click");
			}
		});
		page.add(tip);
		tester.startPage(page);
		// The tag gets data-toggle and title, and the page gets a script that starts tooltips.
		// assertContains takes a regular expression, hence the escapes.
		assertEquals("tooltip", tester.getTagByWicketId("tip").getAttribute("data-toggle"));
		assertEquals("Help text", tester.getTagByWicketId("tip").getAttribute("title"));
		tester.assertContains("\\$\\('\\[data-toggle=\"tooltip\"\\]'\\).tooltip\\(\\);");
		tester.executeAjaxEvent("tip", "onclick");
		assertEquals(Arrays.asList("click"), calls);
	}

	@Test
	public void feedbackFilterAcceptsOnlyItsComponents() {
		Label a = new Label("a");
		ComponentsFeedbackMessageFilter filter = new ComponentsFeedbackMessageFilter(a);
		// A message passes only when its reporter is one of the components given to the filter.
		assertTrue(filter.accept(new FeedbackMessage(a, "m", FeedbackMessage.ERROR)));
		assertFalse(filter.accept(new FeedbackMessage(new Label("b"), "m", FeedbackMessage.ERROR)));
	}

	@Test
	public void redirectGoesToTheUrl() {
		tester.setupRequestAndResponse();
		RequestCycle cycle = tester.createRequestCycle();
		HttpUtils.redirectTo("http://127.0.0.1/elsewhere", cycle);
		// redirectTo only sets the cycle's target; responding to that target writes the redirect
		// location.
		cycle.getRequestTarget().respond(cycle);
		assertEquals("http://127.0.0.1/elsewhere", tester.getServletResponse().getRedirectLocation());
	}

	@Test
	public void pageStoreDirectoryComesFromConfig() throws Exception {
		// The directory name is unique per run and is set before the application is created.
		File dir = new File(System.getProperty("java.io.tmpdir"), "page-store-" + System.nanoTime());
		CommonConfig.setProperty("wicket.session.store.dir", dir.getPath());
		try {
			TestApp app = new TestApp();
			// Creating the tester initialises the application, which builds the session store with
			// the configured folder.
			new WicketTester(app);
			Object store = ((SecondLevelCacheSessionStore) app.getSessionStore()).getStore();
			// The disk page store's private folder field is read by reflection.
			assertEquals(dir, ReflectUtils.getFieldValue(store, DiskPageStore.class, "fileStoreFolder"));
		} finally {
			CommonConfig.getPropertiesList().remove("wicket.session.store.dir");
		}
	}
}
