package com.lorvobex.ecloud.bean;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 教育云课程详情：课程标题和内容列表（ECloudService.getCourseDetail 的结果对象）。
 * <p>
 * 服务器应答（c/course.do）：
 * <pre>
 * &lt;res result="0"&gt;&lt;message/&gt;
 *   &lt;course id="课程id" grade="班级id" title="课程标题"&gt;课程简介&lt;/course&gt;
 *   &lt;content od="1" complete="0|1" topic="话题id" group="圈子id" baike="百科id" url="下载地址"&gt;
 *     orid`name`thumb`mi`point`hot`ptime`minAge`maxAge`sprice&lt;/content&gt;
 *   ...
 * &lt;/res&gt;
 * </pre>
 * content 的文本是故事书的通用12项字段（XbResource.parserData）；属性均可省略。
 * 用法：{@code ECloudCourseDetail d = new ECloudCourseDetail();
 * if (hc.toSAXHandler(d.newSaxHandler(rm)) == 100) rm.setObj(d);}
 * 也可直接用 setter / addContent 组装。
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

	/** 未设置标题时返回默认标题“我的故事课” */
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
	 * 从 content 元素的属性和文本组装一项内容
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
	 * 返回把应答解析进本对象的处理器：res 的属性与 message 写入 rm，
	 * course 与 content 写入本对象。不设置 rm 的 obj，由调用者在解析成功后设置。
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
					// 属性在结束标签时才与文本一起使用，先复制一份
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
