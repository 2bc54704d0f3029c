/*
 * Builds share texts for a data item from settings templates: email body, email subject and SMS
 * body. The constructor picks a key segment, "index" for event_type and the lowercased type
 * otherwise. Each getter forms a key such as SEMANTICS_detail_<segment>_email_msg_body and passes
 * it to resolveTemplate. That method fills item fields through parseTemplate, then global
 * placeholders through expandPlaceholders, then strips links that still hold placeholders.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.res.Settings;

public class MessageTemplate {

	private final Context context;
	private final DataObject item;
	private final String templateKey;

	public MessageTemplate(Context app, DataObject item) {
		this.context = app;
		this.item = item;
		if (item.getType().equals("event_type")) {
			this.templateKey = "index";
		} else {
			templateKey = item.getType().toLowerCase();
		}
	}

	private String resolveTemplate(String emailBodyKey) {
		String template = Settings.getStringOrDefault(emailBodyKey, null);

		if (template == null) {
			return "";
		}

		String body = item.parseTemplate(context, template, null, false);
		// Replace common keys
		body = MessageTemplate.expandPlaceholders(body);

		{
			// Drop links whose placeholders were left unresolved
			Pattern r = Pattern.compile("http\\S*\\{:(\\w+\\.?\\w*):\\}");
			Matcher m = r.matcher(body);

			while (m.find()) {
				body = body.replace(m.group(), "");
			}
		}

		return body;
	}

	public String getEmailBody() {
		String emailBodyKey = "SEMANTICS" + "_detail_" + templateKey + "_email_msg_body";
		return resolveTemplate(emailBodyKey);
	}

	public String getEmailSubject() {
		String emailSubjectKey = "SEMANTICS" + "_detail_" + templateKey + "_email_msg_subject";
		return resolveTemplate(emailSubjectKey);
	}

	public String getSmsBody() {
		String smsBodyKey = "SEMANTICS" + "_detail_" + templateKey + "_sms_msg_body";
		return resolveTemplate(smsBodyKey);
	}

	/**
	 * Expand generic placeholders
	 *
	 * @param template the input template
	 * @return the expanded template
	 */
	public static String expandPlaceholders(String template) {
		if (null == template) {
			return "";
		}

		Pattern r = Pattern.compile("\\{:([\\w]+):\\}");
		Matcher m = r.matcher(template);

		while (m.find()) {
			String key = m.group();
			String replacement = Settings.getString(key.replace("{:", "").replace(":}", ""));
			// A missing or empty setting leaves the placeholder in place, which lets the link
			// stripping in resolveTemplate catch it.
			if (!TextUtils.isEmpty(replacement)) {
				template = template.replace(key, replacement);
			}
		}

		return template;

	}
}
