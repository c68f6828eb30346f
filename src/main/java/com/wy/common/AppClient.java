package com.wy.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.pelvofen.xybus.CommAppConstants;
import com.pelvofen.xybus.common.HttpClient;
import com.wy.common.client.impl.JsonAppClient;
import com.wy.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口调用：各方法POST到对应路径，返回响应json；网络失败时抛出异常
 */
public class AppClient {

	/** 注册 */
	private static final String REGISTER = "account/Register";

	/** params为参数名、参数值依次排列 */
	private static String post(String path, Object... params) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < params.length; i += 2) {
			map.put((String) params[i], params[i + 1] == null ? "" : String.valueOf(params[i + 1]));
		}
		return new HttpClient().post(path, map);
	}

	private static byte[] readFile(String path) throws IOException {
		try (InputStream in = new FileInputStream(path)) {
			return JsonAppClient.readBytes(in);
		}
	}

	/** 登录，name为工号 */
	public static String Login(String name, String pwd) throws IOException {
		return post(CommAppConstants.LOGIN, "name", name, "pwd", pwd);
	}

	/** 个人信息 */
	public static String getInfo() throws IOException {
		return post(CommAppConstants.GETINFO);
	}

	public static String Register(String nickname, String pwd, String employeeno, String realname, String department,
			String company, String mobile, int firstloc, int secondloc, String email, String icon) throws IOException {
		return post(REGISTER, "nickname", nickname, "pwd", pwd, "employeeno", employeeno, "realname", realname,
				"department", department, "company", company, "mobile", mobile, "firstloc", firstloc,
				"secondloc", secondloc, "email", email, "icon", icon);
	}

	/** 修改信息，icon为""时保留原头像 */
	public static String changeInfo(String name, String department, String company, String mobile, int firstloc,
			int secondloc, String email, String icon) throws IOException {
		return post(CommAppConstants.CHANGEINFO, "name", name, "department", department, "company", company,
				"mobile", mobile, "firstloc", firstloc, "secondloc", secondloc, "email", email, "icon", icon);
	}

	public static String changePwd(String oldpwd, String newpwd) throws IOException {
		return post(CommAppConstants.CHANGEPASSWORD, "oldpwd", oldpwd, "newpwd", newpwd);
	}

	public static String ReservationMyList() throws IOException {
		return post(CommAppConstants.RESERVATIONMYLIST);
	}

	/** 预约，datetime为yyyy-MM-dd */
	public static String ReservationAdd(int routeid, int shiftid, String datetime) throws IOException {
		return post(CommAppConstants.RESERVATIONADD, "routeid", routeid, "shiftid", shiftid, "datetime", datetime);
	}

	/** 取消预约，id为预约id */
	public static String ReservationCancel(int id) throws IOException {
		return post(CommAppConstants.RESERVATIONCANCEL, "routeid", id);
	}

	/** 站点的班次，或匹配关键字的班次 */
	public static String getBusList(String locid, String key, String datetime) throws IOException {
		return post(CommAppConstants.BUSLIST, "locid", locid, "key", key, "datetime", datetime);
	}

	public static String getBusDetail(int routeid, int shiftid) throws IOException {
		return post(CommAppConstants.BUSDETIAL, "routeid", routeid, "shiftid", shiftid);
	}

	/** 按名称查站点 */
	public static String getMapStation(String locname) throws IOException {
		return post(CommAppConstants.LISTBYNAME, "locname", locname);
	}

	/** 附近站点 */
	public static String getMapStation(String lat, String lng) throws IOException {
		return post(CommAppConstants.LISTBYLATING, "lat", lat, "lng", lng);
	}

	/** 通知列表，id为0时第一页，否则早于id的一页 */
	public static String getNoticeList(int id) throws IOException {
		return post(CommAppConstants.NOTICELIST, "id", id);
	}

	public static String getMessageList() throws IOException {
		return post(CommAppConstants.MESSAGELIST);
	}

	/** 发布或修改通知，id为""时新增；imagePath为图片文件，空时不改图片 */
	public static String addMessage(String id, String title, String content, String imagePath) throws IOException {
		String image = "";
		if (!StringUtils.isEmpty(imagePath)) {
			image = Base64.encodeToString(readFile(imagePath), Base64.NO_WRAP);
		}
		return post(CommAppConstants.MESSAGEADD, "id", id, "title", title, "content", content, "image", image);
	}

	public static String deleteMessage(int id) throws IOException {
		return post(CommAppConstants.MESSAGEDELETE, "id", id);
	}

	public static String getDict(String code) throws IOException {
		return post(CommAppConstants.DICTLIST, "code", code);
	}

	/** 反馈，id为""时新建，否则回复 */
	public static String addFeedback(String id, String title, String type, String content) throws IOException {
		return post(CommAppConstants.FEEDBACKADD, "id", id, "title", title, "type", type, "content", content);
	}

	public static String getFeedbackList() throws IOException {
		return post(CommAppConstants.FEEDBACKLIST);
	}

	public static String getFeedbackDetail(int id) throws IOException {
		return post(CommAppConstants.FEEDBACKDETAIL, "id", id);
	}

	public static String getAbout() throws IOException {
		return post(CommAppConstants.GETABOUT);
	}

	public static String getVersion() throws IOException {
		return post(CommAppConstants.GETVERSION);
	}

	/** 上报错误日志文件的内容 */
	public static String postErrorMessage(String logFilePath) throws IOException {
		String content = new String(readFile(logFilePath), "UTF-8");
		return post(CommAppConstants.REPORTERROR, "content", content);
	}

	/** 图片转Base64字符串 */
	public static String convertIconToString(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Base64字符串转图片 */
	public static Bitmap convertStringToIcon(String st) {
		try {
			byte[] bytes = Base64.decode(st, Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}
}
