/*
 * Extends the Wicket feedback panel with a title label and a Bootstrap alert class chosen from the
 * level of the first current message. The constructor attaches the label to the panel's message
 * list container. Before each render, the label is replaced with a title for that level, and a
 * class appender lasting one render is added to the same container.
 */
package com.ixvoza.application.web.components.feedback;

import org.apache.wicket.behavior.AttributeAppender;
import org.apache.wicket.markup.html.WebMarkupContainer;
import org.apache.wicket.markup.html.basic.Label;
import org.apache.wicket.markup.html.panel.FeedbackPanel;
import org.apache.wicket.model.Model;
import org.apache.wicket.model.ResourceModel;

public class BootstrapFeedbackPanel extends FeedbackPanel {

	private static final long serialVersionUID = 1L;
	
	WebMarkupContainer webMarkupContainer = (WebMarkupContainer) this.get("feedbackul");
	/**
	 * The label starts without a model so that the "feedback-title" markup always has a component,
	 * even when there are no messages to show.
	 */
	Label label = new Label("feedback-title");
	
	public BootstrapFeedbackPanel(String id){
		super(id);
		webMarkupContainer.add(label);		
		setOutputMarkupId(true);
	}

	@Override
	protected void onBeforeRender(){
		String styleClass = "alert-info";
		if(!getCurrentMessages().isEmpty()){
			String level = getCurrentMessages().get(0).getLevelAsString().toLowerCase();
			
			// A level such as ERROR becomes the key "validation.message.title.error". If that key
			// is missing, the text resolved for "validation.message.title" is used instead.
			label = new Label("feedback-title", new ResourceModel("validation.message.title."+level, new ResourceModel("validation.message.title").getObject()));
			webMarkupContainer.addOrReplace(label);
			
			// Any other level keeps "alert-info".
			if("error".equals(level)){
				styleClass = "alert-danger";
			} else if("warning".equals(level)){
				styleClass = "alert-warning";
			} else if("info".equals(level)){
				styleClass = "alert-success";
			}
		}
		
		// Temporary, so the style of this render does not stay on for the next one.
		webMarkupContainer.add(new AttributeAppender("class", new Model<String>(styleClass), " ") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isTemporary() {
				return true;
			}
		});
		
		// This is called last, so the replaced label and the added class are in place before the
		// children render.
		super.onBeforeRender();
	}
	
}
