/*
 * Static helpers shared across the app: they convert units, validate user input, compute
 * timestamps relative to now, pack request parameters into a JSON "data" field, and show toasts
 * and dialogs. Most methods are stateless and reach resources through the application-wide
 * ClientApp.sContext. The only class-level data are the log tag and the city-prefix array used by
 * cutString. Several future-time getters pass their result through format, which rounds up to the
 * next quarter hour. linkKeFu leads into showTelConfirmDialog, either directly or through a
 * selection list.
 */
package cn.teldevio.chesudi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teldevio.chesudi.ClientApp;
import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.entity.CarInfo;
import cn.teldevio.chesudi.entity.DiableDay;
import cn.teldevio.project.utils.DateUtil;
import cn.teldevio.project.utils.StringUtils;
import cn.teldevio.project.utils.UHelper;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final String TAG = Utils.class.getSimpleName();
	/**
	 * Converts dp to pixels with the current display density and truncates the fraction; for
	 * example, 10 dp at density 1.5 gives 15, and 7 dp at 1.5 gives 10 rather than 10.5.
	 */
	public static int getPx(int dp) {
		Resources r = ClientApp.sContext.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, r.getDisplayMetrics());

		return (int) px;
	}

	public static boolean isValidUrl(String url) {
		return !isBlankString(url) && url.contains("http");
	}

	/**
	 * Builds one JSON-looking object string per entry and relies on ArrayList.toString for the
	 * brackets and ", " separators, giving for example [{"from":"a","to":"b"},
	 * {"from":"c","to":"d"}]; a null list yields "".
	 */
	public static String getDiableDay(CarInfo carinfo) {
		ArrayList<DiableDay> list = carinfo.getDiableDay();
		if (list != null) {
			ArrayList<String> mlist = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				String str = "{\"from\":\"" + list.get(i).getFrom() + "\",\"to\":\"" + list.get(i).getTo() + "\"}";
				mlist.add(str);
			}
			return mlist.toString();
		}
		return "";
	}

	// 将参数转为JSON字符串，去掉数组外的引号和转义符后放入"data"
	public static HashMap<String, Object> map2Map(HashMap<String, Object> oldMap){

		HashMap<String, Object> newMap = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(oldMap);
		String s = jsonObject.toString();
		// A list value serialised as the string "[1,2]" appears as "k":"[1,2]"; stripping the
		// quote before "[" and after "]" turns it into the raw array "k":[1,2]. Every backslash is
		// then removed, including escapes inside other values.
		if (s.contains("\"[")){
			s = s.replace("\"[","[");
		}
		if (s.contains("]\"")){
			s = s.replace("]\"","]");
		}
		if (s.contains("\\")){
			s = s.replace("\\","");
		}
		newMap.put("data",s+"");
		return newMap;
	}

	/**
	 * Reuses the common dialog layout as a centred toast, filling only the first message line and
	 * removing the second from layout with GONE.
	 */
	public static void showMyToast(Context context,CharSequence text,int duration){
		Toast toastStart = new Toast(context);
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.dialog_jisu_common, null);
		TextView msg = (TextView) toastRoot.findViewById(R.id.dialog_jisu_common_msg1);
		TextView msg2 = (TextView) toastRoot.findViewById(R.id.dialog_jisu_common_msg2);
		msg.setText(text);
		msg2.setVisibility(View.GONE);
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.setDuration(duration);
		toastStart.setView(toastRoot);
		toastStart.show();
	}

	/**
	 * Accepts 1 to 20 characters drawn only from the CJK range U+4E00 to U+9FA5 or ASCII letters;
	 * digits, spaces and punctuation fail.
	 */
	public static boolean isValidName(String address) {
		Pattern p = Pattern.compile("[\u4e00-\u9fa5a-zA-Z]{1,20}");
		Matcher m = p.matcher(address);
		return m.matches() ? true : false;
	}

	public static boolean needToCheckUpdate(){
		String url = "https://api.carservice.example/index.php?r=";
		// The URL is a constant, so the result is fixed by it; the shown string contains none of
		// the three markers, so this returns true.
		return !url.contains("devapi") && !url.contains("betaapi") && !url.contains("192");
	}

	public static String getVersionName(){
		String versionName = "";
		try {
			PackageInfo pi = ClientApp.sContext.getPackageManager().getPackageInfo(ClientApp.sContext.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Requires exactly 11 characters, a leading "1" and digits only; "13800138000" passes, while
	 * "23800138000" and "1380013800a" fail.
	 */
	public static boolean isValidMobile2(String mobile) {
		if (isBlankString(mobile))
			return false;

		if (mobile.length() != 11)
			return false;

		if (!mobile.startsWith("1"))
			return false;

		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher m = pattern.matcher(mobile);
		return m.matches() ? true : false;
	}



	public static long getTomorrowTen2(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		month += 1;
		String mstr = month < 10 ? "0" + month : "" + month;
		String dstr = day < 10 ? "0" + day : "" + day;
		// Builds today at 23:59:59; adding 10 hours and 1 second then lands on 10:00:00 of the
		// next day.
		String todStr = year + "-" + mstr + "-" + dstr + " 23:59:59";
		LogUtils.i("time == " + todStr);
		long ts = DateUtil.getStringToDate(todStr, "yyyy-MM-dd HH:mm:ss");
		return ts + 10 * 60 * 60 * 1000 + 1000; //次日10:00:00
	}

	public static String getStringDate2(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}

	public static long get24hoursLater(){
		long current = System.currentTimeMillis();
		long delta = 24 * 60 * 60 * 1000;
		return current + delta;
	}

	public static long get48hoursLater2(){
		long current = System.currentTimeMillis();
		long delta = 48 * 60 * 60 * 1000;
		return current + delta;
	}

	/**
	 * Adds 50 hours, then rounds up to the next quarter hour through format.
	 */
	public static long get50hoursLater(){
		long current = System.currentTimeMillis();
		long delta = 50 * 3600 * 1000;
		return format(current + delta);
	}

	public static long get74hoursLater(){
		long current = System.currentTimeMillis();
		long delta = 74 * 3600 * 1000;
		return format(current + delta);
	}

	public static long get60daysLaterInMillis() {
		long current = System.currentTimeMillis();
		// The 60L keeps this multiplication in long, because 60 days is 5,184,000,000 ms and would
		// overflow an int.
		long delta = 60L * 24 * 60 * 60 * 1000;
		return current + delta;
	}

	// 向上取整到下一个整刻钟
	private static long format(long ts) {
		// Only the minute field is moved, so seconds and milliseconds of the input stay as they
		// were.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(ts);
		int min = calendar.get(Calendar.MINUTE);
		int delay = 0;
		// Minute 0 is left unchanged; otherwise the minute is pushed to the next quarter: 7
		// becomes 15, 15 stays 15, and 52 gets 8 added, rolling into the next hour.
		if (min == 0) delay = 0;
		else if (min <= 15) delay = 15 - min;
		else if (min <= 30) delay = 30 - min;
		else if (min <= 45) delay = 45 - min;
		else delay = 60 - min;
		calendar.add(Calendar.MINUTE, delay);
		return calendar.getTimeInMillis();
	}

	public static boolean isNonEmptyList(List list) {
		return list != null && list.size() != 0;
	}

	public static boolean isEmptyList(List list) {
		return list == null || list.size() == 0;
	}

	/**
	 * Trims first, so whitespace-only strings and the literal "null" in any case count as blank.
	 */
	public static boolean isBlankString(String str) {
		return str == null || str.trim().equals("")
				||str.equalsIgnoreCase("null");

	}

	/**
	 * Unlike isBlankString, this does not trim, so a string of spaces counts as non-blank here.
	 */
	public static boolean isNonBlankString(String str) {
		return str != null && !str.equals("")&&!str.equalsIgnoreCase("null");
	}



	public static String getStringDate(Long date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = formatter.format(date);
		return dateString;
	}




	public static long getTomorrowTen(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		month += 1;
		String mstr = month < 10 ? "0" + month : "" + month;
		String dstr = day < 10 ? "0" + day : "" + day;
		String todStr = year + "-" + mstr + "-" + dstr + " 23:59:59";
		LogUtils.i("time == " + todStr);
		long ts = DateUtil.getStringToDate(todStr, "yyyy-MM-dd HH:mm:ss");
		return ts + 10 * 60 * 60 * 1000 + 1000; //次日10:00:00
	}



	private static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}

	/**
	 * A failed mkdirs is only logged; callers still receive the File object.
	 */
	private static void checkDir(File dir) {
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				Log.e(TAG, "Directory not created");
			} else {
				Log.v(TAG, "Directory created");
			}
		}
	}

	public static long get48hoursLater(){
		long current = System.currentTimeMillis();
		long delta = 48 * 60 * 60 * 1000;
		return format(current + delta);
	}



	/**
	 * Expects the stored support-number string to be a JSON object with a "tel" array. An empty or
	 * "null" string shows a toast, an empty array returns silently, and JSON parse errors are only
	 * printed.
	 */
	public static void linkKeFu(final Activity a) {
		final ClientApp app = (ClientApp) a.getApplication();
		String str = app.getKeFuNum();
		if (StringUtils.isEmpty(str) || "null".equals(str)){
			UHelper.showToast(a, R.string.kefu_bukeyong);
			return;
		}

		try {
			JSONObject okResult = new JSONObject(str);
			final JSONArray array = okResult.getJSONArray("tel");
			if (array == null || array.length() == 0) {
				return;
			}
			final ArrayList<String> list = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
			// A single number skips the selection list and goes straight to confirmation.
			if (list != null && list.size() == 1) {
				showTelConfirmDialog(a, list.get(0));
				return;
			}
			final Dialog dialog = new Dialog(a, R.style.MyDialogStyle_an);
			View view = LayoutInflater.from(a).inflate(R.layout.dialog_item_list, null);
			dialog.setContentView(view);
			ListView listView = (ListView) view.findViewById(R.id.list);
			listView.setAdapter(new ArrayAdapter(a, R.layout.simple_text, list));
			// Picking an item opens the confirmation for that number and closes the list dialog.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showTelConfirmDialog(a, list.get(position));
					dialog.dismiss();
				}
			});
			dialog.show();
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * The cancel button does nothing beyond the dialog's default dismissal. ACTION_CALL dials
	 * immediately instead of opening the dialer, which Android permits only with the CALL_PHONE
	 * permission.
	 */
	public static void showTelConfirmDialog(final Activity a, final String num) {
		AlertDialog.Builder builder = new AlertDialog.Builder(a);
		builder.setTitle("提示");
		builder.setMessage("您要拨打：" + num + "吗");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + num));
				a.startActivity(intent);
			}
		});
		builder.create().show();
	}

	/**
	 * Returns null unless external storage is mounted; otherwise returns the app-specific "UIL"
	 * folder, creating it on demand.
	 */
	public static File getUILDir() {
		if (!isExternalStorageWritable())
			return null;
		File file = new File(ClientApp.sContext.getExternalFilesDir(null), "UIL");
		checkDir(file);
		return file;
	}

	private static String[] arr = {"上海市", "北京市", "广州市", "深圳市"};

	/**
	 * Checks the trimmed input against each city prefix in order, and on the first match removes
	 * every occurrence of that city from the untrimmed string; "北京市朝阳区" becomes "朝阳区". Empty, null
	 * or unmatched input comes back unchanged.
	 */
	public static String cutString(String src) {
		if (!TextUtils.isEmpty(src)) {
			int j = arr.length;
			for (int i = 0; i < j; i++) {
				boolean startwith = src.trim().startsWith(arr[i]);
				if (startwith) {
					src = src.replace(arr[i], "");
					return src;
				}
			}
		}
		return src;
	}


}
