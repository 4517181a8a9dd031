package com.lorvobex.ecloud.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Education cloud course detail: course title and content list (the result object of
 * ECloudService.getCourseDetail).
 *
 * Server reply (c/course.do):
 *
 * <res result="0"><message/>
 *   <course id="course id" grade="class id" title="course title">course summary</course>
 *   <content od="1" complete="0|1" topic="topic id" group="group id" baike="encyclopedia id" url="download address">
 *     orid`name`thumb`mi`point`hot`ptime`minAge`maxAge`sprice</content>
 *   ...
 * </res>
 *
 * The text of content is the common 12 story-book fields (XbResource.parserData); all attributes are
 * optional. Usage: ECloudCourseDetail d = new ECloudCourseDetail();
 * if (hc.toSAXHandler(d.newSaxHandler(rm)) == 100) rm.setObj(d);
 * It can also be assembled directly with the setters / addContent.
 */
public class ECloudCourseDetail implements Serializable {
	private static final long serialVersionUID = -1787425779919813454L;

	private String courseId;
	private String gradeId;
	private String title;
	private ArrayList<ECloudContent> contents = new ArrayList<ECloudContent>();

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getGradeId() {
		return gradeId;
	}

	public void setGradeId(String gradeId) {
		this.gradeId = gradeId;
	}

	/** Returns the default title "我的故事课" (my story lessons) when no title is set */
	public String getTitle() {
		if (title == null || title.length() == 0) {
			return "我的故事课";
		}
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<ECloudContent> getContents() {
		return contents;
	}

	public void addContent(ECloudContent content) {
		if (content != null) {
			contents.add(content);
		}
	}

	/**
	 * Builds one content item from the attributes and text of a content element
	 */
	public static ECloudContent parseContent(Attributes attrs, String bookData) {
		ECloudBook book = new ECloudBook();
		if (bookData != null && bookData.trim().length() > 0) {
			book.parserData(bookData.trim());
		}
		ECloudContent content = new ECloudContent(book);
		if (attrs != null) {
			content.setOd(StringUtil.toInt(attrs.getValue("od"), -1));
			content.setComplete("1".equals(attrs.getValue("complete")));
			content.setTopicId(attrs.getValue("topic"));
			content.setGroupId(attrs.getValue("group"));
			content.setBaikeId(attrs.getValue("baike"));
			String url = attrs.getValue("url");
			if (url != null && url.length() > 0) {
				book.setDownUrl(url);
			}
		}
		return content;
	}

	/**
	 * Returns a handler that parses the reply into this object: the attributes of res and the message
	 * go into rm, course and content into this object. It does not set rm's obj; the caller sets it
	 * after a successful parse.
	 */
	public SaxHandler newSaxHandler(final ResponseMessage rm) {
		contents.clear();
		return new SaxHandler(rm) {
			private Attributes contentAttrs = null;

			@Override
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				text.delete(0, text.length());
				if (localName.equals("res")) {
					responseMessage.setResult(attributes);
				} else if (localName.equals("course")) {
					if (attributes.getValue("id") != null)
						setCourseId(attributes.getValue("id"));
					if (attributes.getValue("grade") != null)
						setGradeId(attributes.getValue("grade"));
					if (attributes.getValue("title") != null)
						setTitle(attributes.getValue("title"));
				} else if (localName.equals("content")) {
					// The attributes are only used together with the text at the end tag, so keep a copy
					contentAttrs = new org.xml.sax.helpers.AttributesImpl(attributes);
				}
				super.startElement(uri, localName, qName, attributes);
			}

			@Override
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				if (localName.equals("message")) {
					responseMessage.setMessage(text.toString());
				} else if (localName.equals("content")) {
					addContent(parseContent(contentAttrs, text.toString()));
					contentAttrs = null;
				}
				super.endElement(uri, localName, qName);
			}
		};
	}
}
