/*
 * Holds filter definitions per resource type, read from an XML file that is downloaded from
 * SHAIXUAN_URL into SHAIXUAN_FILE, and also parses bundled index XML into resource blocks.
 * getFilter calls check(true), which runs init on the calling thread when nothing is loaded or the
 * list is empty; check() does the same on the thread pool. init downloads when asked to, or when
 * the file is missing or empty, then clears and refills the static list with one FilterBean per
 * accepted resource element. Both index parsers also call clear, so the next getFilter or check
 * loads the filters again.
 */
package com.lorvobex.park.helper;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XbResource;
import com.lorvobex.common.Constant;
import com.lorvobex.common.FileHelper;
import com.lorvobex.common.ManagerInterface;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.migu.XbApplication;
import com.lorvobex.park.bean.FilterBean;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/** 筛选过滤帮助类 */
public class FilterHelper {
	/** 筛选列表 */
	private static ArrayList<FilterBean> filters = new ArrayList<FilterBean>();
	/** 是否已经初始化 */
	private static boolean isInit = false;

	public synchronized static boolean isInit() {
		return isInit;
	}

	private synchronized static void setInit(boolean isInit) {
		FilterHelper.isInit = isInit;
	}

	/**
	 * Takes the first filter whose type matches. If that filter is marked isUseDefault, the type-0
	 * filter replaces it, or null is returned when there is none. An unknown type also returns
	 * null.
	 */
	public synchronized static FilterBean getFilter(int resType) {
		check(true);
		FilterBean result = null;
		for (FilterBean filter : filters) {
			if (filter.getResType() == resType) {
				result = filter;
				break;
			}
		}
		if (result != null) {
			if (result.isUseDefault()) {
				result = null;
				for (FilterBean filter : filters) {
					if (filter.getResType() == 0) {
						result = filter;
						break;
					}
				}
			}
		}
		return result;
	}

	/** 清空列表 */
	public static void clear() {
		filters.clear();
		setInit(false);
	}

	/**
	 * 初始化
	 *
	 * @return 是否执行了初始化并且成功
	 */
	public synchronized static boolean init(boolean reInit) {
		boolean result = false;
		// When the filters are already loaded and reInit is false, nothing runs and false is
		// returned, so false does not by itself mean a failure.
		if (!isInit || reInit) {
			result = true;
			File filterFile = new File(Constant.SHAIXUAN_FILE);
			boolean isDown = reInit;
			if (!isDown && filterFile != null) {
				if (!filterFile.exists()
						|| (filterFile.exists() && filterFile.length() == 0l)) //文件不存在或是空文件
					isDown = true;
			}
			// A failed download only sets the result to false; parsing still goes on with whatever
			// file is on disk.
			if (isDown) {
				try {
					FileHelper.toFile(filterFile, new URL(Constant.SHAIXUAN_URL).openStream());//加载筛选xml到本地
				} catch (IOException e1) {
					e1.printStackTrace();
					result = false;
				}
			}
			// Clearing here resets isInit to false, so isInit() reports an unloaded state until
			// setInit below.
			clear();
			javax.xml.parsers.SAXParserFactory factory =  javax.xml.parsers.SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			SAXParser parser = null;
			try {
				// 下载的文件不解析外部实体
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				parser = factory.newSAXParser();
				parser.parse(new FileInputStream(filterFile),
						new DefaultHandler() {
							StringBuilder text = new StringBuilder();
							/**
							 * 当前的筛选器
							 */
							FilterBean filter = null;

							/**
							 * 每当扫描到一个节点的开头，就会触发该方法
							 */
							@Override
							public void startElement(String uri,
													 String localName, String qName, Attributes attr)
									throws SAXException {

								// text holds only the characters since the latest start tag, so a
								// resource with child elements would hand setData only the text
								// after its last child starts.
								text.delete(0, text.length());

								if (localName.equals("resource")) {
									filter = new FilterBean(StringUtil.toInt(attr.getValue("type"), -1));
									// When present, the recursion attribute is parsed with the
									// current limit as fallback and raised to at least 100; for
									// example, 50 becomes 100 and 250 stays 250.
									if (attr.getIndex("recursion") != -1) {
										filter.RECURSION_LIMIT = StringUtil.toInt(attr.getValue("recursion"),
												filter.RECURSION_LIMIT);
										if (filter.RECURSION_LIMIT < 100)
											filter.RECURSION_LIMIT = 100;
									}
								}
								super.startElement(uri, localName, qName, attr);
							}

							@Override
							public void characters(char[] ch, int start,
												   int length) throws SAXException {
								text.append(ch, start, length);
							}

							@Override
							public void endElement(String uri,
												   String localName, String qName)
									throws SAXException {
								if (localName.equals("resource")) {
									if (filter != null) {
										// A filter is kept only when setData accepts its text, and
										// the current filter is reset either way.
										if (filter.setData(text.toString())) {
											filters.add(filter);
										}
										filter = null;
									}
								}
								super.endElement(uri, localName, qName);
							}
						});
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = false;
			} catch (ParserConfigurationException e) {
				// Parse errors delete the file, so the next init without reInit finds it missing
				// and downloads it again; I/O errors keep the file.
				e.printStackTrace();
				filterFile.delete();
				result = false;
			} catch (SAXException e) {
				e.printStackTrace();
				filterFile.delete();
				result = false;
			} catch (IOException e) {
				e.printStackTrace();
				result = false;
			}
			// isInit follows the overall result, so any failure makes check trigger another
			// attempt.
			setInit(result);
		}
		return result;
	}

	/**
	 * 从assets中的index.xml获取首页资源内容，指定的file不存在或为空时返回false
	 */
	public synchronized static boolean getIndexByFile(String file,
													  final ArrayList<Object> data, final ResponseMessage rm) {
		// Content comes from the asset index.xml. file only decides the return value and is
		// deleted on a parse error, so a missing or empty file gives false even when parsing
		// succeeds.
		boolean result = true;
		InputStream is = null;
		try {
			is = XbApplication.getMainContext().getResources().getAssets().open("index.xml");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		File filterFile = new File(file);
		if (filterFile == null || (!filterFile.exists() || filterFile.length() == 0l)) { //文件不存在或是空文件
			result = false;
		}

		// data is emptied first, so it holds only this parse's items; clearing the filters also
		// sets isInit to false.
		data.clear();
		clear();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
			parser.parse(is,
					new DefaultHandler() {
						StringBuilder text = new StringBuilder();

						private XbResourceBlock block = null;
						private XbResource item = null;

						/**
						 * 每当扫描到一个节点的开头，就会触发该方法
						 */
						@Override
						public void startElement(String uri,
												 String localName, String qName, Attributes attributes)
								throws SAXException {

							text.delete(0, text.length());

							// Attributes of <res> go to rm, and each <b> starts a block from its p
							// attribute. Each <i> inside a block adds a resource bean whose type
							// comes from t, or from the block when t yields -1.
							if (localName.equals("res")) {
								if (rm != null)
									rm.setResult(attributes);
							} else if (localName.equals("b")) {
								block = new XbResourceBlock();
								block.parseData(attributes.getValue("p"));
							} else if (localName.equals("i")) {
								if (block != null) {
									int type = StringUtil.toInt(attributes.getValue("t"), -1);
									if (type == -1)
										type = block.getResType();
									item = XbResourceType.getResourceBean(type, true);
									// The item is added before its text arrives and is filled in
									// at its end tag.
									block.addXbResource(item);
								}
							}
							super.startElement(uri, localName, qName, attributes);
						}

						@Override
						public void characters(char[] ch, int start,
											   int length) throws SAXException {
							text.append(ch, start, length);
						}

						@Override
						public void endElement(String uri,
											   String localName, String qName)
								throws SAXException {
							if (localName.equals("message")) {
								if (rm != null) {
									rm.setMessage(text.toString());
								}
							} else if (localName.equals("i")) {
								if (item != null) {
									item.parserData(text.toString());
									item = null;
								}
							} else if (localName.equals("b")) {
								// Closing a block appends its getJXDatas result to data and ends
								// the block, so <i> elements outside a block are ignored.
								if (block != null) {
									data.addAll(block.getJXDatas());
									block = null;
								}
							}
							super.endElement(uri, localName, qName);
						}
					});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			filterFile.delete();
			result = false;
		} catch (SAXException e) {
			e.printStackTrace();
			filterFile.delete();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * 从assets中的sindex.xml获取首页资源内容，指定的file不存在或为空时返回false
	 */
	public synchronized static boolean getIndex1ByFile(String file,
													   final ArrayList<Object> data, final ResponseMessage rm) {
		boolean result = true;
		InputStream is = null;
		try {
			is = XbApplication.getMainContext().getResources().getAssets().open("sindex.xml");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// As in getIndexByFile, file only affects the result and is deleted on parse errors; the
		// content is read from the asset sindex.xml.
		File filterFile = new File(file);
		if (filterFile == null || (!filterFile.exists() || filterFile.length() == 0l)) { //文件不存在或是空文件
			result = false;
		}

		data.clear();
		clear();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = null;
		try {
			parser = factory.newSAXParser();
			// SaxHandler supplies the text buffer and responseMessage. rm is also used directly at
			// </message> with no null test, so it must not be null.
			parser.parse(is, new SaxHandler(rm) {
				private XbResourceBlock block = null;
				private XbResource item = null;

				/**
				 * 每当扫描到一个节点的开头，就会触发该方法
				 */
				@Override
				public void startElement(String uri,
										 String localName, String qName, Attributes attributes)
						throws SAXException {

					text.delete(0, text.length());

					if (localName.equals("res")) {
						responseMessage.setResult(attributes);
					} else if (localName.equals("b")) {
						block = new XbResourceBlock();
						block.parseData(attributes.getValue("p"));
					} else if (localName.equals("i")) {
						if (block != null) {
							int type = StringUtil.toInt(attributes.getValue("t"), -1);
							if (type == -1)
								type = block.getResType();
							item = XbResourceType.getResourceBean(type, true);
							block.addXbResource(item);
						}
					}
					super.startElement(uri, localName, qName, attributes);
				}

				@Override
				public void endElement(String uri,
									   String localName, String qName)
						throws SAXException {
					if (localName.equals("message")) {
						rm.setMessage(text.toString());
					} else if (localName.equals("i")) {
						if (item != null) {
							item.parserData(text.toString());
							item = null;
						}
					} else if (localName.equals("b")) {
						if (block != null) {
							data.addAll(block.getJXDatas());
							block = null;
						}
					} else if (localName.equals("content_jj")) {
						if (block != null) {
							block.setContentBrief(text.toString());
						}
					} else if (localName.equals("month_jj")) {
						if (block != null) {
							block.setSpecialBrief(text.toString());
						}
					}
					super.endElement(uri, localName, qName);
				}
			});
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			result = false;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			filterFile.delete();
			result = false;
		} catch (SAXException e) {
			e.printStackTrace();
			filterFile.delete();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static void check() {
		check(false);
	}

	public static void check(boolean sync) {
		boolean need = false;
		try {
			if (!isInit())
				need = true;
			// An empty list also counts as not loaded, so a file with no accepted resource
			// elements is parsed again on every check.
			if (filters.size() == 0)
				need = true;
		} catch (NullPointerException e) {
			need = true;
		}
		if (need)
			init(false, sync);

	}

	private static void init(final boolean reInit, boolean sync) {
		// When sync is true, init runs on the caller's thread and the caller waits. Otherwise init
		// is queued on the shared pool and check returns at once.
		if (sync) {
			init(reInit);
		} else {
			ManagerInterface.threadPool.execute(new Runnable() {
				public void run() {
					init(reInit);
				}
			});
		}
	}

}
