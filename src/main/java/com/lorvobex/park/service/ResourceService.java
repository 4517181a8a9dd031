package com.lorvobex.park.service;

import cn.tallenix.xbook.util.StringUtil;

import com.lorvobex.bean.XBResourceInfo;
import com.lorvobex.bean.XbResource;
import com.lorvobex.bean.XbResourceSeries;
import com.lorvobex.common.Manager;
import com.lorvobex.common.XbResourceType;
import com.lorvobex.parentclass.Bean.ParentClassBean;
import com.lorvobex.park.bean.SearchCondition;
import com.lorvobex.park.bean.XbResourceBlock;
import com.lorvobex.park.bean.XbResourceBlockTitle;
import com.lorvobex.park.common.NewConstant;
import com.lorvobex.park.helper.CollectedRes;
import com.lorvobex.park.net.HttpClient;
import com.lorvobex.park.net.NameValuePair;
import com.lorvobex.park.net.ResponseMessage;
import com.lorvobex.park.net.SaxHandler;
import com.lorvobex.special.bean.SpecialBean;
import com.lorvobex.util.ExternalLinkUtils;
import com.lorvobex.xingbook.bean.XingBookBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Resource requests to the backend (park paths of NewConstant). Every method blocks on the
 * network: call it off the UI thread. A reply is <res result uid sid> with resource blocks in
 * the index format (<b p="..."><i t="type">orid`name`...</i></b>), single resources as <i>
 * outside blocks (followed by their detail tags <ext> <jj> <gl> <tj> <wd> <qt>, read by the
 * XbResource parsers of index 13 to 17 and "qita") and plain value tags such as <total> or <url>.
 *
 * A request that gets no HTTP 200 gives a message with that status (result 102), which
 * HttpClient.analyzeResponseResult reads as a network error; a reply that is no valid XML gives
 * null, except where a caller needs a message.
 */
public class ResourceService {

	/** Page size of series pages (xlData with a page above 0). */
	public static final int SERIES_PAGE_SIZE = 20;

	/**
	 * A series with its items (r/xl.do). Page 0 asks for every item, pages from 1 for
	 * SERIES_PAGE_SIZE items each.
	 *
	 * @param series series to fill; null makes a new one of the type
	 * @return obj: the series (XingBookSeries, AudioAlbum or XbResourceSeries by type) holding the
	 *         items of the requested page
	 */
	public static ResponseMessage xlData(int resType, String seriesId, XbResourceSeries series, int page) {
		int seriesType = XbResourceType.getSeriesType(resType);
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_PARK_XL_URL, reply,
				new NameValuePair("t", String.valueOf(seriesType)),
				new NameValuePair("i", seriesId),
				new NameValuePair("p", String.valueOf(page)),
				new NameValuePair("l", String.valueOf(page > 0 ? SERIES_PAGE_SIZE : 0)));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		XbResourceSeries result = series;
		XbResource head = reply.firstItem();
		if (result == null) {
			if (head instanceof XbResourceSeries) {
				result = (XbResourceSeries) head;
			} else {
				XbResource bean = XbResourceType.getResourceBean(seriesType, true);
				result = bean instanceof XbResourceSeries ? (XbResourceSeries) bean
						: new XbResourceSeries(seriesType);
				copyBase(head, result);
			}
		} else if (head != null) {
			copyBase(head, result);
		}
		if (result.getOrid() == null) {
			result.setOrid(seriesId);
		}
		int od = page > 0 ? (page - 1) * SERIES_PAGE_SIZE : 0;
		for (XbResourceBlock block : reply.blocks) {
			for (XbResource item : block.getContents()) {
				if (item.getOd() < 0) {
					item.setOd(++od);
				}
				result.addItem(item);
			}
		}
		for (XbResource item : reply.items) {
			if (item != head) {
				if (item.getOd() < 0) {
					item.setOd(++od);
				}
				result.addItem(item);
			}
		}
		result.sortItems();
		int total = reply.intValue("total", -1);
		if (total >= 0) {
			result.setTotal(total);
		}
		rm.setObj(result);
		return rm;
	}

	/**
	 * Details of one resource (r/xq.do): the index-12 fields and the detail tags 13 to 17 and
	 * "qita".
	 *
	 * @param target resource to fill; null makes a new bean of the type
	 * @return obj: the resource (the bean class of its type, XBResourceInfo for types without one)
	 */
	public static ResponseMessage xqData(int resType, String orid, XbResource target) {
		Reply reply = new Reply();
		reply.detailTarget = target;
		ResponseMessage rm = post(NewConstant.SERVER_PARK_XQ_URL, reply,
				new NameValuePair("t", String.valueOf(resType)),
				new NameValuePair("i", orid));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		XbResource res = reply.firstItem();
		if (res == null && target != null && target.getOrid() != null) {
			res = target;
		}
		if (res != null) {
			if (res instanceof XbResourceSeries) {
				// a series' details come with its items
				XbResourceSeries series = (XbResourceSeries) res;
				for (XbResourceBlock block : reply.blocks) {
					for (XbResource item : block.getContents()) {
						series.addItem(item);
					}
				}
				series.sortItems();
			}
			rm.setObj(res);
		}
		return rm;
	}

	/**
	 * One page of a search (r/ss.do) with the condition's key, type, filters and paging. data is
	 * emptied and gets this page only, in the rows the search page shows (XbResourceBlock.getSSData;
	 * with titles when all types are searched). The condition's start moves past this page and its
	 * total is set.
	 */
	public static ResponseMessage ssData(ArrayList<Object> data, SearchCondition condition, String uuidTag) {
		ResponseMessage rm = ssData(data, condition);
		if (rm != null) {
			rm.setUuidTag(uuidTag);
		}
		return rm;
	}

	public static ResponseMessage ssData(ArrayList<Object> data, SearchCondition condition) {
		if (condition == null) {
			condition = new SearchCondition();
		}
		StringBuilder filters = new StringBuilder();
		HashMap<String, Integer> params = condition.getFilterParams();
		if (params != null) {
			for (Map.Entry<String, Integer> e : params.entrySet()) {
				if (e.getKey() == null || e.getValue() == null) {
					continue;
				}
				if (filters.length() > 0) {
					filters.append(',');
				}
				filters.append(e.getKey()).append(':').append(e.getValue());
			}
		}
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_PARK_SS_URL, reply,
				new NameValuePair("k", condition.getKey()),
				new NameValuePair("t", String.valueOf(condition.getType())),
				new NameValuePair("s", String.valueOf(condition.getStart())),
				new NameValuePair("l", String.valueOf(condition.getLimit())),
				new NameValuePair("intel", condition.isIsintel() ? "1" : "0"),
				new NameValuePair("f", filters.length() > 0 ? filters.toString() : null));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		if (data != null) {
			data.clear();
		}
		boolean showTitle = condition.getType() == SearchCondition.TYPE_ALL;
		int count = 0;
		for (XbResourceBlock block : reply.blocks) {
			count += block.getContents().size();
			if (data != null) {
				data.addAll(block.getSSData(showTitle));
			}
		}
		for (XbResource item : reply.items) {
			count++;
			if (data != null) {
				data.add(item);
			}
		}
		condition.setStart(condition.getStart() + count);
		condition.setTotal(reply.intValue("total", condition.getTotal()));
		rm.setObj(data);
		return rm;
	}

	/**
	 * Whether the user may read the book (validate.do): result 0 when it is free, bought, or a
	 * member title and the user is a member.
	 */
	public static ResponseMessage canReadBook(String orid, int resType) {
		return post(NewConstant.SERVER_OPEN_XINGBOOK_RESULT, new Reply(),
				new NameValuePair("i", orid),
				new NameValuePair("t", String.valueOf(resType)));
	}

	/**
	 * Buys a resource with coins (r/gm.do). Result 0 (bought) or 4006 (already owned) carry the
	 * download address in obj (String); 2004/2024 not logged in, 2030 too few coins, 4007 no such
	 * resource. The account's balance is updated from the reply.
	 */
	public static ResponseMessage gm(String orid, int payType, int price) {
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_PARK_GM_URL, reply,
				new NameValuePair("orfId", orid),
				new NameValuePair("payType", String.valueOf(payType)),
				new NameValuePair("price", String.valueOf(price)));
		if (rm == null || rm.getStatusCode() != 200) {
			return rm;
		}
		String url = reply.value("url");
		if (url != null && url.length() > 0) {
			rm.setObj(url);
		}
		int balance = reply.intValue("balance", Integer.MIN_VALUE);
		if (balance != Integer.MIN_VALUE && Manager.accountInfo != null) {
			Manager.accountInfo.balance = balance;
		}
		return rm;
	}

	/**
	 * The user's collected resources of a mixed type (r/wd.do), one entry per category (singles,
	 * series): title (with its type) to the rows of its items. map is emptied first.
	 */
	public static ResponseMessage wd(LinkedHashMap<XbResourceBlockTitle, ArrayList<Object>> map, int mixedType, int page) {
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_PARK_WD_URL, reply,
				new NameValuePair("t", String.valueOf(mixedType)),
				new NameValuePair("p", String.valueOf(page)));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		if (map != null) {
			map.clear();
			for (XbResourceBlock block : reply.blocks) {
				if (block.getContents().size() > 0) {
					map.put(block.getBlockTitle(), block.getPHData(false, true));
				}
			}
		}
		rm.setObj(map);
		return rm;
	}

	/**
	 * The ids of everything the user collected (r/mc.do); on success they replace the list of
	 * CollectedRes.
	 */
	public static ResponseMessage MCIds(int resType) {
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_PARK_MC_URL, reply,
				new NameValuePair("t", String.valueOf(resType)));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		String mc = reply.value("mc");
		synchronized (CollectedRes.class) {
			CollectedRes.collecteds.clear();
			CollectedRes.addNetMCData(mc);
		}
		rm.setObj(mc == null ? "" : mc);
		return rm;
	}

	/** Collects (collect true) or un-collects a resource (r/sc.do). */
	public static ResponseMessage sc(String orid, int resType, boolean collect) {
		return post(NewConstant.SERVER_PARK_SC_URL, new Reply(),
				new NameValuePair("i", orid),
				new NameValuePair("t", String.valueOf(resType)),
				new NameValuePair("c", collect ? "1" : "0"));
	}

	/**
	 * Adds a study log entry (r/sy.do).
	 *
	 * @param notComplete 0 the item was finished, 1 not
	 * @param interval time spent in ms
	 */
	public static ResponseMessage addSY(int resType, String resId, int notComplete, int interval) {
		return post(NewConstant.SERVER_PARK_SY_URL, new Reply(),
				new NameValuePair("t", String.valueOf(resType)),
				new NameValuePair("i", resId),
				new NameValuePair("nc", String.valueOf(notComplete)),
				new NameValuePair("ms", String.valueOf(interval)));
	}

	/**
	 * The blocks of a special (monthly package) page (r/ptopic.do) into data, in the rows of the
	 * index page. Never null: a failed request gives a message with its status.
	 */
	public static ResponseMessage newSpecialDetailData(ArrayList<Object> data, String specialOrid) {
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_PARK_TOPIC_URL, reply,
				new NameValuePair("i", specialOrid));
		if (rm == null) {
			return new ResponseMessage(HttpClient.STATUS_NETWORK_ERROR);
		}
		if (isOk(rm) && data != null) {
			data.clear();
			for (XbResourceBlock block : reply.blocks) {
				data.addAll(block.getJXDatas());
			}
			rm.setObj(data);
		}
		return rm;
	}

	/**
	 * The package a parent class belongs to (r/bookDetailOpenClassroom.do): data gets the
	 * SpecialBean (with its state for this user) as its first element.
	 */
	public static ResponseMessage getOpenClassData(ParentClassBean bean, ArrayList<Object> data) {
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_GETCLASS_INFO, reply,
				new NameValuePair("i", bean == null ? null : bean.getOrid()),
				new NameValuePair("k", bean == null ? null : bean.getClassKeyID()),
				new NameValuePair("sp", bean == null ? null : bean.getSpecialOrid()));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		ArrayList<XbResource> all = new ArrayList<XbResource>(reply.items);
		for (XbResourceBlock block : reply.blocks) {
			all.addAll(block.getContents());
		}
		for (XbResource res : all) {
			if (res instanceof SpecialBean) {
				if (data != null) {
					data.add(res);
				}
				rm.setObj(res);
			}
		}
		return rm;
	}

	/**
	 * The outside page a resource links to (r/moreLink.do), written into linkUtils.
	 */
	public static ResponseMessage moreLink(String orid, int resType, int flag, ExternalLinkUtils linkUtils) {
		Reply reply = new Reply();
		ResponseMessage rm = post(NewConstant.SERVER_MORELINK, reply,
				new NameValuePair("i", orid),
				new NameValuePair("t", String.valueOf(resType)),
				new NameValuePair("f", String.valueOf(flag)));
		if (rm == null || !isOk(rm)) {
			return rm;
		}
		if (linkUtils != null) {
			linkUtils.setLinkUrl(reply.value("linkUrl"));
			linkUtils.setShareTitle(reply.value("shareTitle"));
			linkUtils.setIsShare(reply.value("isShare"));
			linkUtils.setShareIcon(reply.value("shareIcon"));
			linkUtils.setShareUrl(reply.value("shareUrl"));
			linkUtils.setShareDes(reply.value("shareDes"));
			String o = reply.value("orid");
			linkUtils.setOrid(o != null ? o : orid);
			linkUtils.setHead(reply.value("head"));
			linkUtils.setUrlParams(reply.value("urlParams"));
			rm.setObj(linkUtils);
		}
		return rm;
	}

	/**
	 * Orders a monthly package on the phone bill (store/getOutTradeNo.do) with the SMS code sent
	 * by UserService.sendVerifyCode(msisdn, 24). Result 0 ordered; 25901 already ordered, 22905 no
	 * code, 800204 wrong code, 22902 code expired, 33903 not logged in, 34999 billing failed.
	 */
	public static ResponseMessage bySubmit(SpecialBean special, String verifyCode) {
		String msisdn = UserService.payMsisdn;
		if ((msisdn == null || msisdn.length() == 0) && Manager.accountInfo != null) {
			msisdn = Manager.accountInfo.mdn;
		}
		return post(NewConstant.SERVER_RDO_URL, new Reply(),
				new NameValuePair("i", special == null ? null : special.getOrid()),
				new NameValuePair("price", special == null ? null : String.valueOf(special.getSprice())),
				new NameValuePair("msisdn", msisdn),
				new NameValuePair("code", verifyCode));
	}

	/**
	 * Asks the backend for the result of a Migu web payment of the book (migu/payNotice.do).
	 * Never null: a failed request gives a message with its status.
	 */
	public static ResponseMessage sendPayResult(XingBookBean book) {
		ResponseMessage rm = post(NewConstant.SERVER_PAY_RESULT_URL, new Reply(),
				new NameValuePair("i", book == null ? null : book.getOrid()),
				new NameValuePair("t", book == null ? null : String.valueOf(book.getResType())));
		return rm != null ? rm : new ResponseMessage(HttpClient.STATUS_NETWORK_ERROR);
	}

	public static boolean isOk(ResponseMessage rm) {
		return rm != null && rm.getStatusCode() == 200 && rm.getResult() == ResponseMessage.RESULT_OK;
	}

	/**
	 * POSTs and parses the reply into reply. A failed request gives a message with the status; a
	 * reply that cannot be parsed gives null.
	 */
	public static ResponseMessage post(String url, Reply reply, NameValuePair... params) {
		return request(true, url, reply, params);
	}

	/** As post, with a GET. */
	public static ResponseMessage get(String url, Reply reply, NameValuePair... params) {
		return request(false, url, reply, params);
	}

	private static ResponseMessage request(boolean post, String url, Reply reply, NameValuePair... params) {
		HttpClient client = Manager.getClientNew();
		int status = post ? client.methodPost(url, params) : client.methodGet(url, params);
		ResponseMessage rm = new ResponseMessage(status);
		if (!HttpClient.checkCanSax(status)) {
			return rm;
		}
		if (client.toSAXHandler(reply.handler(rm)) != HttpClient.SAX_OK) {
			return null;
		}
		return rm;
	}

	/** Copies the index-12 fields of one resource to another. */
	private static void copyBase(XbResource from, XbResource to) {
		if (from == null || to == null) {
			return;
		}
		to.setOrid(from.getOrid());
		to.setName(from.getName());
		to.setThumb(from.getThumb());
		to.setMi(from.getMi());
		to.setPoint(from.getPoint());
		to.setHot(from.getHot());
		to.setPtime(from.getPtime());
		to.setMinAge(from.getMinAge());
		to.setMaxAge(from.getMaxAge());
		to.setSprice(from.getSprice());
		to.setOwner(from.getOwner());
		to.setBrief(from.getBrief());
		to.setDuration(from.getDuration());
		to.setSummary(from.getSummary());
		to.setTags(from.getTags());
		to.setLikeNum(from.getLikeNum());
		to.setCollectNum(from.getCollectNum());
		to.setPlayNum(from.getPlayNum());
		to.setDownNum(from.getDownNum());
	}

	/**
	 * What one reply holds: resource blocks, single resources, and the text and attributes of
	 * every other element by name.
	 */
	public static class Reply {
		public final ArrayList<XbResourceBlock> blocks = new ArrayList<XbResourceBlock>();
		final ArrayList<XbResource> items = new ArrayList<XbResource>();
		final HashMap<String, List<String>> texts = new HashMap<String, List<String>>();
		final HashMap<String, List<Attributes>> attrs = new HashMap<String, List<Attributes>>();
		/** Resource that the first single resource of the reply is parsed into (may be null). */
		XbResource detailTarget;

		XbResource firstItem() {
			return items.isEmpty() ? null : items.get(0);
		}

		/** Text of the last element with this name; null when there was none. */
		public String value(String name) {
			List<String> l = texts.get(name);
			return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
		}

		public List<String> values(String name) {
			List<String> l = texts.get(name);
			return l == null ? new ArrayList<String>() : l;
		}

		int intValue(String name, int def) {
			return StringUtil.toInt(value(name), def);
		}

		/** Attributes of the last element with this name; null when there was none. */
		Attributes attributes(String name) {
			List<Attributes> l = attrs.get(name);
			return l == null || l.isEmpty() ? null : l.get(l.size() - 1);
		}

		List<Attributes> allAttributes(String name) {
			List<Attributes> l = attrs.get(name);
			return l == null ? new ArrayList<Attributes>() : l;
		}

		SaxHandler handler(final ResponseMessage rm) {
			return new SaxHandler(rm) {
				private XbResourceBlock block = null;
				private XbResource item = null;
				private XbResource detail = null;
				private XbResourceBlock lastBlock = null;

				@Override
				public void startElement(String uri, String localName, String qName, Attributes attributes)
						throws SAXException {
					text.delete(0, text.length());
					String name = localName != null && localName.length() > 0 ? localName : qName;
					if ("res".equals(name)) {
						responseMessage.setResult(attributes);
					} else if ("b".equals(name)) {
						block = new XbResourceBlock();
						block.parseData(attributes.getValue("p"));
					} else if ("i".equals(name)) {
						int type = StringUtil.toInt(attributes.getValue("t"), -1);
						if (block != null) {
							if (type == -1) {
								type = block.getResType();
							}
							item = XbResourceType.getResourceBean(type, true);
							if (item != null) {
								block.addXbResource(item);
							}
						} else {
							if (items.isEmpty() && detailTarget != null) {
								item = detailTarget;
							} else {
								item = XbResourceType.getResourceBean(type, true);
								if (item == null) {
									item = new XBResourceInfo(type);
								}
							}
							items.add(item);
							detail = item;
						}
					} else {
						List<Attributes> l = attrs.get(name);
						if (l == null) {
							l = new ArrayList<Attributes>();
							attrs.put(name, l);
						}
						l.add(new AttributesImpl(attributes));
					}
				}

				@Override
				public void endElement(String uri, String localName, String qName) throws SAXException {
					String name = localName != null && localName.length() > 0 ? localName : qName;
					String t = text.toString();
					if ("res".equals(name)) {
						return;
					} else if ("message".equals(name)) {
						responseMessage.setMessage(t);
					} else if ("i".equals(name)) {
						if (item != null) {
							item.parserData(t);
							item = null;
						}
					} else if ("b".equals(name)) {
						if (block != null) {
							blocks.add(block);
							lastBlock = block;
							block = null;
						}
					} else if ("content_jj".equals(name)) {
						XbResourceBlock b = block != null ? block : lastBlock;
						if (b != null) {
							b.setContentBrief(t);
						}
					} else if ("month_jj".equals(name)) {
						XbResourceBlock b = block != null ? block : lastBlock;
						if (b != null) {
							b.setSpecialBrief(t);
						}
					} else if (detail != null && block == null && "ext".equals(name)) {
						detail.parserExtendData(t);
					} else if (detail != null && block == null && "jj".equals(name)) {
						detail.parserJianjieData(t);
					} else if (detail != null && block == null && "gl".equals(name)) {
						detail.parserGuanlianData(t);
					} else if (detail != null && block == null && "tj".equals(name)) {
						detail.parserTongji(t);
					} else if (detail != null && block == null && "wd".equals(name)) {
						detail.parserWode(t);
					} else if (detail != null && block == null && "qt".equals(name)) {
						detail.parserQita(t);
					} else {
						List<String> l = texts.get(name);
						if (l == null) {
							l = new ArrayList<String>();
							texts.put(name, l);
						}
						l.add(t);
					}
				}
			};
		}
	}
}
