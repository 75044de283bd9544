/*
 * Wraps each request the app makes to one remote command endpoint as a static method with no
 * shared state. Each method puts a "cmd" name and its arguments into a HashMap and serializes it
 * with JSONUtil.toJSONString. It posts that JSON through Http.httpPost and reads the reply's
 * "result" field with JSONUtil.resolveJson. Query methods parse the reply's "data" field into
 * entity lists only when result is "1" and otherwise return null, while action methods return the
 * raw result string. Every exception is printed and swallowed, so callers see failure only as null
 * or an empty string, never as a thrown error.
 */
package com.car.model;

import com.car.entity.Answer;
import com.car.entity.Aswers;
import com.car.entity.Brand;
import com.car.entity.CarType;
import com.car.entity.Comment;
import com.car.entity.Comment1;
import com.car.entity.Label;
import com.car.entity.Phone;
import com.car.entity.Posts;
import com.car.entity.Problem;
import com.car.entity.Problem1;
import com.car.entity.Service;
import com.car.entity.UserInfo;
import com.car.util.Http;
import com.car.util.JSONUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * The methods are independent and can be called in any order. None caches or keeps a reply, so
 * each call makes exactly one new request. The URL literal is repeated in every method, so the
 * endpoint has to be changed in each copy.
 */
public class HttpData {
	/**
	 * Sends the login command with the id number and password, and returns the server's userid
	 * when result is "1". A result of "0", any other result and any exception all leave the
	 * initial empty string. An empty return is therefore the only sign of failure, and the cause
	 * cannot be told apart.
	 */
	public static String userLogin(String name, String pass) {
		// Every method posts to this same URL; the operation is chosen only by the cmd value and
		// the keys that go with it.
		String loginurl = "http://qa-service.example/Default.aspx";
		String cmd = "login";
		String idnumber = name;
		String pwd = pass;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("idnumber", idnumber);
		map.put("pass", pwd);
		String resultstr = null;
		String str = "";
		try {
			// The puts above fix which keys are sent, not their order, because HashMap keeps no
			// insertion order.
			resultstr = Http.httpPost(loginurl, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			// The constant-first "1".equals(result) means a null result takes neither branch
			// instead of throwing a NullPointerException.
			if ("1".equals(result)) {
				// userid is read from the same reply text as result, so the server must send both
				// fields in one object.
				String userid = JSONUtil.resolveJson(resultstr, "userid");
				str = userid;
			} else if ("0".equals(result)) {
				str = "";
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Registers an account and returns the raw result string rather than a boolean, so callers
	 * compare it themselves. An exception leaves the empty string.
	 */
	public static String registerUser(String name, String nickName, String pass) {
		String loginurl = "http://qa-service.example/Default.aspx";
		String cmd = "sign";
		String idnumber = name;
		String nickname = nickName;
		// mark is always the constant "1"; callers have no way to send another value.
		String mark = "1";
		String pwd = pass;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("idnumber", idnumber);
		map.put("nickname", nickname);
		map.put("mark", mark);
		map.put("pass", pwd);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(loginurl, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns the list parsed from the reply's data field when result is "1". A "0" result, any
	 * other result and any exception all return null, so callers must null-check before use. An
	 * empty data array gives whatever parseUserInfoList makes of it, not null.
	 */
	public static List<UserInfo> getUserInfo(String userid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "aboutuser";
		String userId = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userId);
		String resultstr = null;
		List<UserInfo> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseUserInfoList(jsonArray);
			} else if ("0".equals(result)) {
				// Assigning null here changes nothing, since list already starts as null; the
				// branch only names the "0" case.
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sends the user id and new nickname under cmd changenick and returns result unchanged, or an
	 * empty string when the request or parsing throws.
	 */
	public static String updateUserNickName(String userid, String nickname) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "changenick";
		String userId = userid;
		String nickName = nickname;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userId);
		map.put("nickname", nickName);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * The icon argument is sent under the key "str", not "icon". The method returns the raw
	 * result, or an empty string on exception.
	 */
	public static String updateUserIcon(String userid, String icon) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "changehead";
		String userId = userid;
		String strs = icon;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userId);
		map.put("str", strs);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fetches one page of posts for a car type under cmd hotpost. The page number is put into the
	 * map as an Integer, not a string, so its JSON form depends on how toJSONString writes
	 * numbers. Only result "1" yields a list.
	 */
	public static List<Posts> obtainHottestPosts(int page, String cartypeid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "hotpost";
		int pagenum = page;
		String car = cartypeid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("page", pagenum);
		map.put("cartypeid", car);
		String resultstr = null;
		List<Posts> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parsePostsList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Uses the same request keys and reply handling as obtainHottestPosts; only the command,
	 * timepost, differs. The order of the returned posts therefore comes from the server, not from
	 * this code.
	 */
	public static List<Posts> obtainNewestPosts(int page, String cartypeid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "timepost";
		int pagenum = page;
		String car = cartypeid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("page", pagenum);
		map.put("cartypeid", car);
		String resultstr = null;
		List<Posts> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parsePostsList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Publishes a post from a user id, text and image string. The parameter usedid is sent as
	 * userid. carid is sent under the key cararealistid, the key queryProblemByCarType also uses,
	 * and not cartypeid as in the post queries above.
	 */
	public static String sendPosts(String usedid, String text, String img,
			String carid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "addpost";
		String userid = usedid;
		String texts = text;
		String imgs = img;
		String cartypeid = carid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userid);
		map.put("text", texts);
		map.put("img", imgs);
		map.put("cararealistid", cartypeid);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Pages through one user's posts under cmd mypost. Any result other than "1", or an exception,
	 * returns null, as in the other list queries.
	 */
	public static List<Posts> obtainMyPosts(int page, String userid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "mypost";
		int pagenum = page;
		String userId = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("page", pagenum);
		map.put("userid", userId);
		String resultstr = null;
		List<Posts> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parsePostsList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sends only the cloud command, with no paging or user, and parses data into Label objects. It
	 * returns null unless result is "1".
	 */
	public static List<Label> loadLabelList() {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "cloud";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		String resultstr = null;
		List<Label> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseLabelList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns Posts, not comments, for cmd mycomment1, because data is parsed with parsePostsList;
	 * the reply items must have the post shape. The arguments come as (userid, page), the reverse
	 * of obtainMyPosts.
	 */
	public static List<Posts> queryMyCommentPosts(String userid, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "mycomment1";
		String userId = userid;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userId);
		map.put("page", pagenum);
		String resultstr = null;
		List<Posts> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parsePostsList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sends only the post id with cmd dingplus, and no user id goes with it. The method returns
	 * the raw result, or an empty string on exception.
	 */
	public static String gorePosts(String postId) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "dingplus";
		String postid = postId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("postid", postid);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Fetches one page of the comments under a post and parses data into Comment objects with
	 * parseCommentList.
	 */
	public static List<Comment> queryPostsDetail(String postId, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "pllist";
		String postid = postId;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("postid", postid);
		map.put("page", pagenum);
		String resultstr = null;
		List<Comment> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseCommentList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sends the post id, user id and page under cmd mycomment2. data is parsed as Comment1, a
	 * different entity from the Comment list that queryPostsDetail returns. The parameters come as
	 * (postId, userId, page).
	 */
	public static List<Comment1> queryMyPostsComment(String postId, String userId,
			int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "mycomment2";
		String user_id = userId;
		String post_id = postId;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("postid", post_id);
		map.put("userid", user_id);
		map.put("page", pagenum);
		String resultstr = null;
		List<Comment1> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseComment1List(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Adds a comment from userid to postid, with the content sent under the key text. The method
	 * returns result unchanged, or an empty string on exception.
	 */
	public static String addComment(String userid, String postid, String content) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "addcomment"; 
		String userId = userid;
		String postId = postid;
		String text =  content;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userId);
		map.put("postid", postId);
		map.put("text", text);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Searches problems by keyword under the key "key", one page at a time. getAnswer uses the
	 * same key with searchkeyword2 and no page, but keeps only one entry; this method returns the
	 * whole parsed list.
	 */
	public static List<Problem> queryProblemByKeyword(String key, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "searchkeyword";
		String keyword = key;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("key", keyword);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblemList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * From here on several queries use a plain else, so every result except "1" returns null. The
	 * effect matches the else-if form above, because list starts as null either way.
	 */
	public static List<Brand> queryBrand() {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "carbrand";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		String resultstr = null;
		List<Brand> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseBrandList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * The argument is a car id, sent as carid under cmd mycarproblem, not a problem id. Results
	 * are paged and parsed as Problem.
	 */
	public static List<Problem> queryProblemById(String carId, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "mycarproblem";
		String carid = carId;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("carid", carid);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblemList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Sends the service id under the key servicetypeid, the same key queryServiceChile uses,
	 * together with a page number.
	 */
	public static List<Problem> queryProblemByServiceId(String serviceId, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "myserverproblem";
		String servicetypeid = serviceId;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("servicetypeid", servicetypeid);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblemList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Loads the service list with no arguments. It uses parseServiceList, the same parser as
	 * queryServiceChile, so both return the same Service shape.
	 */
	public static List<Service> queryService() {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "myservicelist";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		String resultstr = null;
		List<Service> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseServiceList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Filters services by servicetypeid with no page number, so the whole set for that id comes
	 * back in one reply.
	 */
	public static List<Service> queryServiceChile(String serviceId) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "myservicelistbyid";
		String serviceid = serviceId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("servicetypeid", serviceid);
		String resultstr = null;
		List<Service> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseServiceList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Sends proid under cmd returnanswerbyid and parses data with parseAnswerList, with no paging.
	 */
	public static List<Answer> queryAnswerByProblemId(String proId) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "returnanswerbyid";
		String proid = proId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("proid", proid);
		String resultstr = null;
		List<Answer> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseAnswerList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Uses the same proid key and Answer parser as queryAnswerByProblemId but the command
	 * myproblembyproid. The two methods differ only in what the server returns for each command.
	 */
	public static List<Answer> queryAnswerByReplyProblemId(String proId) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "myproblembyproid";
		String proid = proId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("proid", proid);
		String resultstr = null;
		List<Answer> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseAnswerList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Pages through car types for a user under cmd cararealist and parses data with
	 * parseCarTypeList.
	 */
	public static List<CarType> queryCarType(int page, String userId) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "cararealist";
		int pagenum = page;
		String userid = userId;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("page", pagenum);
		map.put("userid", userid);
		String resultstr = null;
		List<CarType> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseCarTypeList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Sends the car type id under cararealistid, the key sendPosts uses. data is parsed as
	 * Problem1, not Problem, so callers get a different entity type from the other problem
	 * queries.
	 */
	public static List<Problem1> queryProblemByCarType(String cartypeid, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "carareaproblem";
		String cartypeId = cartypeid;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("cararealistid", cartypeId);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem1> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblem1List(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The value from resolveJson goes straight into str. If the post or the parse throws, str
	 * keeps its empty-string start value.
	 */
	public static String addFavorites(String userid, String proid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "addcoll";
		String userID = userid;
		String problemid = proid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userID);
		map.put("proid", problemid);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			str = JSONUtil.resolveJson(resultstr, "result");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Only a page number goes with cmd anyproblem, with no user or filter.
	 */
	public static List<Problem> queryCommonProblem(int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "anyproblem";
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) { 
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblemList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Returns a single answer string, not a list. Result "0" gives the fixed local reply, and any
	 * other result or an exception gives null. An empty data array makes list.get(0) throw
	 * IndexOutOfBoundsException; the Exception catch swallows it, so null comes back.
	 */
	public static String getAnswer(String text){
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "searchkeyword2";
		String texts = text;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("key", texts);
		String resultstr = null;
		List<Aswers> list = null;
		String answer = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseAswersList(jsonArray);
				// Only index 0 is used; any further entries in data are parsed and then dropped.
				Aswers as = list.get(0);
				answer = as.getAnswer();
			} else if ("0".equals(result)) {
				// fallback reply when the server has no answer
				answer="让我想想，呃，这个问题我还不能马上回答你，让我回去好好做做功课…";
			} 
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return answer;
	}
	
	/**
	 * Posts a new question with its text and user id. Unlike most action methods, str starts as
	 * null, so an exception returns null rather than an empty string. Callers need to handle both
	 * forms of failure.
	 */
	public static String AskAQuestion(String userid, String content){
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "addmyproblem";
		String text = content;
		String userId = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("text", text);
		map.put("userid", userId);
		String resultstr = null;
		String str = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			str = JSONUtil.resolveJson(resultstr, "result");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Sends a type string beside the user id and page. type is passed through unchanged with no
	 * default, so a null type goes into the map as a null value.
	 */
	public static List<Problem> queryMyProblem(String userid, String type, int page){
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "returnmyprolist";
		String userId = userid;
		String types = type;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userId);
		map.put("type", types);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblemList(jsonArray);
			} else if ("0".equals(result)) {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Lists a user's collected problems under cmd mycolllist. Entries are parsed as Problem, like
	 * every problem query here except queryProblemByCarType.
	 */
	public static List<Problem> queryMyFavoritesProblem(String userId, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "mycolllist";
		String userid = userId;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("userid", userid);
		map.put("page", pagenum);
		String resultstr = null;
		List<Problem> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parseProblemList(jsonArray);
			} else{
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Sends the feedback text with no user id. type is always the int 1, so every call carries the
	 * same type value.
	 */
	public static String sendFeedBack(String text){
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "feedback";
		int type = 1;
		String texts = text;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("type", type);
		map.put("text", texts);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Undoes addFavorites using the same proid and userid keys under cmd delmycoll. The different
	 * put order has no effect, since HashMap keeps no insertion order.
	 */
	public static String deleteFavorites(String userid, String proid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "delmycoll";
		String problemid = proid;
		String userID = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("proid", problemid);
		map.put("userid", userID);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Sends the problem id under the key myproid, unlike the proid key used by the favorites and
	 * answer methods.
	 */
	public static String deleteProblem(String userid, String proid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "delret";
		String myproid = proid;
		String userID = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("myproid", myproid);
		map.put("userid", userID);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			str = result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Sends only cmd sayhello and returns the reply's result field itself as the greeting text,
	 * not as a status code. An exception returns an empty string.
	 */
	public static String welcome(){
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "sayhello";
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			str = JSONUtil.resolveJson(resultstr, "result");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * The parameters come as (carid, userid), the reverse of addFavorites, and carid is sent under
	 * the key cartypeid.
	 */
	public static String addAttention(String carid, String userid) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "addwatch";
		String cartypeid = carid;
		String userID = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("cartypeid", cartypeid);
		map.put("userid", userID);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			str = JSONUtil.resolveJson(resultstr, "result");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Undoes addAttention with the same keys under cmd dropwatch. It returns the raw result, or an
	 * empty string on exception.
	 */
	public static String cancelAttention(String carid, String userid){
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "dropwatch";
		String cartypeid = carid;
		String userID = userid;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("cartypeid", cartypeid);
		map.put("userid", userID);
		String resultstr = null;
		String str = "";
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			str = JSONUtil.resolveJson(resultstr, "result");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	/**
	 * Pages through phone entries filtered by teltype. Because of the plain else, any result other
	 * than "1" returns null.
	 */
	public static List<Phone> queryPhone(String teltype, int page) {
		String url = "http://qa-service.example/Default.aspx";
		String cmd = "tel";
		String type = teltype;
		int pagenum = page;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", cmd);
		map.put("teltype", type);
		map.put("page", pagenum);
		String resultstr = null;
		List<Phone> list = null;
		try {
			resultstr = Http.httpPost(url, JSONUtil.toJSONString(map));
			String result = JSONUtil.resolveJson(resultstr, "result");
			if ("1".equals(result)) {
				String jsonArray = JSONUtil.resolveJson(resultstr, "data");
				list = JSONUtil.parsePhoneList(jsonArray);
			} else {
				list = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
