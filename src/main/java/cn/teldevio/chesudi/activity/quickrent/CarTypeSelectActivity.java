/*
 * Lets the user pick a car type in one of three ways and return it to the caller as a result. The
 * first is a brand list grouped under letter headers, where tapping a brand opens a bottom dialog
 * of its types. The second is a keyword search sent to the server as the user types. The third is
 * a grid of recommended hot types. Each choice ends with setResult carrying "typeName", "typeId"
 * and "CarType" extras, then finish(). The brand list comes from DataCenter's cache or from the
 * network, which then refills the cache. The KEY_INTENT_FROM extra decides which endpoints and
 * which cache slot are used.
 */
package cn.teldevio.chesudi.activity.quickrent;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teldevio.chesudi.R;
import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.chesudi.UIParent;
import cn.teldevio.chesudi.datacenter.DataCenter;
import cn.teldevio.chesudi.entity.Brand;
import cn.teldevio.chesudi.entity.CarBrand;
import cn.teldevio.chesudi.entity.CarType;
import cn.teldevio.chesudi.entity.CarTypeHot;
import cn.teldevio.chesudi.entity.CarTypeSearchResult;
import cn.teldevio.chesudi.request.RFRequestCallBack;
import cn.teldevio.chesudi.utils.ViewUtil;
import cn.teldevio.project.request.RFRequestListener;
import cn.teldevio.project.request.RFRequestManager;
import cn.teldevio.project.request.RFResponse;
import cn.teldevio.project.utils.MapUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener itself so that one onClick handles all 26 letter index views and the
 * "tv_quanxuan" button.
 */
public class CarTypeSelectActivity extends UIParent implements OnClickListener {

	private ListView mCarList;
	private ListView mSearchList;
	private TextView mTitle;
	private View hint;
	private View mLetters;
	private EditText searchKey;
	/**
	 * Last keyword sent to the search endpoint; it is used to skip repeated text and to drop
	 * replies for keywords that are no longer current.
	 */
	private String key = "";
	private TextView letterA;
	private TextView letterB;
	private TextView letterC;
	private TextView letterD;
	private TextView letterE;
	private TextView letterF;
	private TextView letterG;
	private TextView letterH;
	private TextView letterI;
	private TextView letterJ;
	private TextView letterK;
	private TextView letterL;
	private TextView letterM;
	private TextView letterN;
	private TextView letterO;
	private TextView letterP;
	private TextView letterQ;
	private TextView letterR;
	private TextView letterS;
	private TextView letterT;
	private TextView letterU;
	private TextView letterV;
	private TextView letterW;
	private TextView letterX;
	private TextView letterY;
	private TextView letterZ;
	/**
	 * Flattened rows behind brandAdapter: one header row per letter, followed by that letter's
	 * brands. Header rows are the ones whose letter is empty.
	 */
	private List<Brand> cars;
	private CarBrandAdapter brandAdapter;
	private CartypeAdapter typeadapter;
	/**
	 * Search results behind typeadapter; an accepted reply replaces the whole list in place.
	 */
	private List<CarType> carTypes;
	/**
	 * Slot i (0 for A up to 25 for Z) holds the position of that letter's header row in cars, or
	 * -1 when no brand starts with that letter.
	 */
	private int[] letterPosis = new int[26];
	private GridView mGridView;
	public static String	KEY_INTENT_FROM		= "intent_from";
	/**
	 * Order mode; any other value, including the default 0 when the extra is missing, selects the
	 * general endpoints and cache slot.
	 */
	public static int		VALUE_INTENT_FROM_ORDER	= 1;
	private int  value_intent_from;
	private ArrayList<CarTypeHot> mCarTypeHotList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_type_select);
		// Filled before initData runs, because fillData can run synchronously from the cache and
		// must find every unused letter marked -1.
		for (int i = 0; i < 26; i++) {
			letterPosis[i] = -1;
		}
		// Read before initview and initData, since the data loading below branches on it.
		value_intent_from = getIntent().getIntExtra(KEY_INTENT_FROM, 0);
		// initview must come first, because initData attaches adapters to the views it looks up.
		initview();
		initData();
	}

	public void backS(View v) {
		this.finish();
	}

	/**
	 * The adapters wrap the same list objects that fillData and the search callback later change.
	 * Those lists must therefore be cleared and refilled in place, never reassigned, or the
	 * adapters would keep showing the old data.
	 */
	private void initData() {
		cars = new ArrayList<Brand>();
		brandAdapter = new CarBrandAdapter(this, 0, cars);
		mCarList.setAdapter(brandAdapter);
		carTypes = new ArrayList<CarType>();
		typeadapter = new CartypeAdapter(this, 0, carTypes);
		mSearchList.setAdapter(typeadapter);
		// Hides the soft keyboard whenever the brand list's scroll state changes, so the list is
		// not covered while browsing.
		mCarList.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		setCarListClick();
		List<Brand> brand = null;
		// The cache slot matches the mode, so order and general brand lists never mix.
		if (value_intent_from == VALUE_INTENT_FROM_ORDER) {
		    brand = DataCenter.getInstance(getApplicationContext()).getOrder_cars();
		}else {
		    brand = DataCenter.getInstance(getApplicationContext()).getCars();
		}
		// A non-empty cache fills the list without writing back. Otherwise the network request
		// fills the list and saves it.
		if (brand!=null&&brand.size()>0) {
			fillData(cars, brand,false);
		}else {
	    	getCarType();
		}
		// Hot types are requested on every start, whether or not the brand cache was used.
		getHotCarType();
   }
	

	private void setCarListClick() {
		mCarList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Guards against positions beyond the backing list, such as footer rows.
				if (position < cars.size()) {
					Brand brand = cars.get(position);
					// Only rows with a non-empty brandId open the dialog; the header rows built by
					// fillData set only letter and brandName.
					if (!TextUtils.isEmpty(brand.brandId)) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
						// Passes the brand's own type list, so the dialog needs no extra request.
						showCarType(brand.carType, brand.brandName);
					}
				}
			}
		});
		mSearchList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(position<carTypes.size()){	
					CarType carType = carTypes.get(position);
					Intent data = new Intent();
					// Copies the display name into typeName so that the "typeName" extra and the
					// parcelled CarType agree.
					carType.typeName = carType.name;
					data.putExtra("typeName", carType.typeName);
					data.putExtra("typeId", carType.typeId);
					data.putExtra("CarType", carType);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					setResult(RESULT_OK, data);
					finish();
					}
				}
		});
	}

	/**
	 * 弹出车型 对话框
	 * @param brandName 品牌名称
	 * */
	protected void showCarType(final List<CarType> carType,final String brandName) {
	    View view = View.inflate(CarTypeSelectActivity.this, R.layout.cartype_dialog, null);
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(
	    		view
	    		);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值
		p.width = (int) (mCarList.getWidth() - 28*(getResources().getDisplayMetrics().density));
		p.height = (int) (420*getResources().getDisplayMetrics().density);
		window.setAttributes(p);
		// Anchors the dialog to the bottom of the screen.
		window.setGravity(Gravity.BOTTOM);
		final ListView lv_pinpai_dialog = (ListView) view.findViewById(R.id.search_result);
		View view_zhi = view.findViewById(R.id.title_icon);
		// Tapping the title icon closes the dialog without choosing anything.
		view_zhi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		CarAdapter typeAdapter = new CarAdapter(this);
		typeAdapter.setList(carType);
		lv_pinpai_dialog.setAdapter(typeAdapter);
		lv_pinpai_dialog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int index,
					long arg3) {
				Intent data = new Intent();
				// Builds the returned name by prefixing the brand unless the type name already
				// contains it. Brand "Audi" with type "A4" gives "AudiA4", while "Audi A4" stays
				// as it is. An empty name is appended without the brand.
				String tname = carType.get(index).typeName;
				StringBuffer buffer = new StringBuffer();
				if(!TextUtils.isEmpty(tname)){
					if (!tname.contains(brandName)) {
						buffer.append(brandName);
						buffer.append(tname);
					}else {
						buffer.append(tname);
					}
				}else {
					buffer.append(tname);
				}
				data.putExtra("typeName", buffer.toString());
				data.putExtra("typeId", carType.get(index).typeId);
				data.putExtra("CarType", carType.get(index));
				// Only this path adds "brandName"; the search, hot and any-type results leave it
				// out.
				data.putExtra("brandName",brandName);
				// Dismisses the dialog before finishing, so the dialog is not left attached to a
				// finishing activity.
				dialog.dismiss();
				setResult(RESULT_OK, data);
				finish();
			}
		});
		dialog.show();
	}

	private void getCarType() {
		RFRequestManager manager = RFRequestManager.getInstance();
		String url = null;
		// The endpoint follows the mode, the same way the cache choice does in initData.
		if (value_intent_from == VALUE_INTENT_FROM_ORDER) {			
			url = "https://api.rentapp.example/index.php?r=car/getOnlyCarType";
		}else{ 
			url = "https://api.rentapp.example/index.php?r=car/brandList";
		}
		RFRequestCallBack callBack = new RFRequestCallBack(this,url);
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(false);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				// Only a reply with a true "status" is parsed; a false status or a request failure
				// leaves the list as it was.
				if (res.getBoolean("status")) {
					try {
						Gson gson = new Gson();
						CarBrand carbrand = gson.fromJson(res.getResult(), CarBrand.class);
						// Clears and refills only when the parsed reply has a brand list, so a
						// reply without one keeps any rows already shown.
						if (carbrand!=null&&carbrand.result!=null&&carbrand.result.brand!=null) {
							cars.clear();
							fillData(cars,carbrand.result.brand,true);
						}
					} catch (JsonSyntaxException e) {
						// A malformed reply is only logged; the list stays unchanged.
						Log.d("", e.getMessage());
					}
				}
			}
			@Override
			public void onRequestStart() {
			}
			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack);
	}
	
	/**
	 * 从网络请求 热门车型数据
	 */
	private void getHotCarType() {
		RFRequestManager mgr = RFRequestManager.getInstance();
		RFRequestCallBack callback = new RFRequestCallBack(this,"https://api.rentapp.example/index.php?r=car/recommendType");
		callback.setLoadingDialogEnable(false);
		callback.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				if(res.getBoolean("status")){
					// The prototype CarTypeHot tells getList which type to build from the
					// "recommendType" array inside "result".
					mCarTypeHotList = (ArrayList<CarTypeHot>) res.getList("result", "recommendType" , new CarTypeHot());
					if(mCarTypeHotList!=null){
						// A new adapter is set on each successful reply rather than an existing
						// one being updated.
						mGridView.setAdapter(new MyGridViewAdapter(CarTypeSelectActivity.this, mCarTypeHotList));
					}
				}else{
					// A false status shows the server's "msg" text as a toast.
					ViewUtil.showCustomToast(CarTypeSelectActivity.this, res.getString("msg"));
				}
			}              
			@Override
			public void onRequestStart() {
			}      
			@Override
			public void onRequestFailure() {
			}      
		});

		// Sends no parameters, only the session token from SessionManager.
		mgr.post(null, callback ,SessionManager.getInstance().getToken()); 
	}
	
	
	
	/**
	 * Expects brands to arrive grouped by letter. Each time the letter changes (compared
	 * case-insensitively), it adds a header row first and records that row's position. For
	 * example, letters A, A, B give cars = [headerA, A1, A2, headerB, B1], with letterPosis[0] = 0
	 * and letterPosis[1] = 3. If a letter appears again later, the new header's position replaces
	 * the old one.
	 */
	protected void fillData(List<Brand> cars, List<Brand> brand,boolean saveToDataCenter) {
		String letter = "";
		for (int position=0;position<brand.size();position++) {
			String brandLetter = brand.get(position).letter;
			if (letter.equalsIgnoreCase(brandLetter)) {
				cars.add(brand.get(position));
			}else{
				letter = brandLetter;
				int posiLetter = getPosiletter(letter);
				letterPosis[posiLetter] = cars.size();
				Brand letterItem = new Brand();
				// An empty letter is what CarBrandAdapter uses to draw a header row, and brandName
				// carries the letter text to show.
				letterItem.letter = "";
				letterItem.brandName = brandLetter;
				cars.add(letterItem);
				cars.add(brand.get(position));
			}
		}
		// Notifies once, after every row has been added.
		brandAdapter.notifyDataSetChanged();
		// Saves the list as received, without header rows, so the next fill from the cache inserts
		// headers afresh.
		if (saveToDataCenter) {
			
			if (value_intent_from == VALUE_INTENT_FROM_ORDER) {
				DataCenter.getInstance(getApplicationContext()).setOrder_cars(brand);
			}else {
				DataCenter.getInstance(getApplicationContext()).setCars(brand);
			}
		}
	}

	/**
	 * Maps a first letter to its slot by subtracting 65, the code of 'A'. For example, "C" gives
	 * 67 - 65 = 2.
	 */
	private int getPosiletter(String letter) {
		char first = letter.charAt(0);
		int code = first;
		code = code - 65;
		return code;
	}

	private void initview() {
		initTittle();
		mCarList = (ListView) findViewById(R.id.car_type_list);
		mLetters = findViewById(R.id.all_type);
		mSearchList = (ListView) findViewById(R.id.search_result);
		mGridView = (GridView) findViewById(R.id.cartype_hot_gridview);
		mGridView.setOnItemClickListener(hotItemClickListener);
		
		hint = findViewById(R.id.search_hint);
		searchKey = (EditText) findViewById(R.id.search_key);
		// All three callbacks update the hint and panel visibility, but only onTextChanged starts
		// a search.
		searchKey.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				checkHint(s);
 				handerSearhKey(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				checkHint(s);
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					checkHint(s.toString());
				} else {
					checkHint(null);
				}
			}
		});
		// The letter views are looked up one by one; onClick maps each view's id to its slot.
		letterA = (TextView) findViewById(R.id.letter_a);
		letterB = (TextView) findViewById(R.id.letter_b);
		letterC = (TextView) findViewById(R.id.letter_c);
		letterD = (TextView) findViewById(R.id.letter_d);
		letterE = (TextView) findViewById(R.id.letter_e);
		letterF = (TextView) findViewById(R.id.letter_f);
		letterG = (TextView) findViewById(R.id.letter_g);
		letterH = (TextView) findViewById(R.id.letter_h);
		letterI = (TextView) findViewById(R.id.letter_i);
		letterJ = (TextView) findViewById(R.id.letter_j);
		letterK = (TextView) findViewById(R.id.letter_k);
		letterL = (TextView) findViewById(R.id.letter_l);
		letterM = (TextView) findViewById(R.id.letter_m);
		letterN = (TextView) findViewById(R.id.letter_n);
		letterO = (TextView) findViewById(R.id.letter_o);
		letterP = (TextView) findViewById(R.id.letter_p);
		letterQ = (TextView) findViewById(R.id.letter_q);
		letterR = (TextView) findViewById(R.id.letter_r);
		letterS = (TextView) findViewById(R.id.letter_s);
		letterT = (TextView) findViewById(R.id.letter_t);
		letterU = (TextView) findViewById(R.id.letter_u);
		letterV = (TextView) findViewById(R.id.letter_v);
		letterW = (TextView) findViewById(R.id.letter_w);
		letterX = (TextView) findViewById(R.id.letter_x);
		letterY = (TextView) findViewById(R.id.letter_y);
		letterZ = (TextView) findViewById(R.id.letter_z);
		letterA.setOnClickListener(this);
		letterB.setOnClickListener(this);
		letterC.setOnClickListener(this);
		letterD.setOnClickListener(this);
		letterE.setOnClickListener(this);
		letterF.setOnClickListener(this);
		letterG.setOnClickListener(this);
		letterH.setOnClickListener(this);
		letterI.setOnClickListener(this);
		letterJ.setOnClickListener(this);
		letterK.setOnClickListener(this);
		letterL.setOnClickListener(this);
		letterM.setOnClickListener(this);
		letterN.setOnClickListener(this);
		letterO.setOnClickListener(this);
		letterP.setOnClickListener(this);
		letterQ.setOnClickListener(this);
		letterR.setOnClickListener(this);
		letterS.setOnClickListener(this);
		letterT.setOnClickListener(this);
		letterU.setOnClickListener(this);
		letterV.setOnClickListener(this);
		letterW.setOnClickListener(this);
		letterX.setOnClickListener(this);
		letterY.setOnClickListener(this);
		letterZ.setOnClickListener(this);
	}

	protected void handerSearhKey(final String lastKey) {
		// Skips empty text and keywords equal to the previous one, ignoring case. key is updated
		// before the request, so any older reply still in flight no longer matches.
		if (!TextUtils.isEmpty(lastKey) && !key.equalsIgnoreCase(lastKey)) {
			key = lastKey;
			getSearchResult(lastKey);
		}
	}

	private void getSearchResult(final String lastKey) {	
		String url = null;
		if (value_intent_from == VALUE_INTENT_FROM_ORDER) {			
			url = "https://api.rentapp.example/index.php?r=car/searchOnlyCarType";
		}else{ 
			url = "https://api.rentapp.example/index.php?r=car/searChCarType";
		}

		RFRequestManager manager = RFRequestManager.getInstance();
		RFRequestCallBack callBack = new RFRequestCallBack(this,url);
		HashMap<String, Object> map = new HashMap<String, Object>();
		callBack.setLoadingDialogEnable(false);
		// The keyword is sent as the "keyWords" parameter.
		map.put("keyWords", lastKey);
		callBack.setOnRFRequestListener(new RFRequestListener() {
			@Override
			public void onRequestSuccess(RFResponse res) {
				if (res.getBoolean("status")) {
					Log.w("key", lastKey+":"+key);
					// Drops replies for keywords that are no longer current. For example, typing
					// "a" and then "au" sends two requests. If the reply for "a" arrives after key
					// became "au", it is ignored, so the older results cannot overwrite the newer
					// ones.
					if (lastKey.equalsIgnoreCase(key)) {
						try {
							Gson gson = new Gson();
							CarTypeSearchResult carbrand = gson.fromJson(res.getResult(), CarTypeSearchResult.class);
							if (carbrand!=null&&carbrand.result!=null&&carbrand.result.list!=null) {
								carTypes.clear();
								carTypes.addAll(carbrand.result.list);
								typeadapter.notifyDataSetChanged();
							}
						} catch (JsonSyntaxException e) {
							//不处理异常数据
						}
					}
				}
			}

			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestFailure() {
			}
		});
		manager.post(MapUtils.map2Map(map), callBack);
	}

	/**
	 * Empty text shows the hint and the letter index and hides the search results; any text does
	 * the opposite. The brand list's own visibility is not changed here.
	 */
	protected void checkHint(CharSequence text) {
		if (TextUtils.isEmpty(text)) {
			hint.setVisibility(View.VISIBLE);
			mSearchList.setVisibility(View.GONE);
			mLetters.setVisibility(View.VISIBLE);
		} else {
			hint.setVisibility(View.INVISIBLE);
			mSearchList.setVisibility(View.VISIBLE);
			mLetters.setVisibility(View.GONE);
		}
	}

	private void initTittle() {
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText(getString(R.string.car_type));
		TextView mSort = (TextView) findViewById(R.id.tv_quanxuan);
		// With "hide" set, the any-type button is made invisible and gets no listener, and the hot
		// types section is removed from the layout. Otherwise both are shown.
		boolean hide = getIntent().getBooleanExtra("hide", false);
		if (hide) {
			mSort.setVisibility(View.INVISIBLE);
			mSort.setText("不限");
			findViewById(R.id.cartype_hot_parent).setVisibility(View.GONE);
		}else {
			findViewById(R.id.cartype_hot_parent).setVisibility(View.VISIBLE);
			mSort.setVisibility(View.VISIBLE);
			mSort.setOnClickListener(this);
			mSort.setText("不限");
		}
	}

	@Override
	public void onClick(View v) {
		// Letter ids map to slots 0 to 25 in alphabetical order, the same numbering that
		// getPosiletter uses when filling letterPosis.
		switch (v.getId()) {
		case R.id.letter_a:
			gotoSelectLetter(0, letterA);
			break;
		case R.id.letter_b:
			gotoSelectLetter(1, letterB);
			break;
		case R.id.letter_c:
			gotoSelectLetter(2, letterC);
			break;
		case R.id.letter_d:
			gotoSelectLetter(3, letterD);
			break;
		case R.id.letter_e:
			gotoSelectLetter(4, letterE);
			break;
		case R.id.letter_f:
			gotoSelectLetter(5, letterF);
			break;
		case R.id.letter_g:
			gotoSelectLetter(6, letterG);
			break;
		case R.id.letter_h:
			gotoSelectLetter(7, letterH);
			break;
		case R.id.letter_i:
			gotoSelectLetter(8, letterI);
			break;
		case R.id.letter_j:
			gotoSelectLetter(9, letterJ);
			break;
		case R.id.letter_k:
			gotoSelectLetter(10, letterK);
			break;
		case R.id.letter_l:
			gotoSelectLetter(11, letterL);
			break;
		case R.id.letter_m:
			gotoSelectLetter(12, letterM);
			break;
		case R.id.letter_n:
			gotoSelectLetter(13, letterN);
			break;
		case R.id.letter_o:
			gotoSelectLetter(14, letterO);
			break;
		case R.id.letter_p:
			gotoSelectLetter(15, letterP);
			break;
		case R.id.letter_q:
			gotoSelectLetter(16, letterQ);
			break;
		case R.id.letter_r:
			gotoSelectLetter(17, letterR);
			break;
		case R.id.letter_s:
			gotoSelectLetter(18, letterS);
			break;
		case R.id.letter_t:
			gotoSelectLetter(19, letterT);
			break;
		case R.id.letter_u:
			gotoSelectLetter(20, letterU);
			break;
		case R.id.letter_v:
			gotoSelectLetter(21, letterV);
			break;
		case R.id.letter_w:
			gotoSelectLetter(22, letterW);
			break;
		case R.id.letter_x:
			gotoSelectLetter(23, letterX);
			break;
		case R.id.letter_y:
			gotoSelectLetter(24, letterY);
			break;
		case R.id.letter_z:
			gotoSelectLetter(25, letterZ);
			break;
		// Returns the any-type choice. The "typeId" extra is the int -1, while the parcelled
		// CarType has a null typeId.
		case R.id.tv_quanxuan:
			Intent data = new Intent();
			data.putExtra("typeName", "不限");
			data.putExtra("typeId", -1);
			CarType carType = new CarType();		
			carType.typeName = "不限";
			carType.typeId = null;
			data.putExtra("CarType", carType);
			setResult(RESULT_OK, data);
			CarTypeSelectActivity.this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Scrolls the brand list to the letter's header row when one was recorded and the list
	 * currently has that many rows. A slot of -1 means no brand starts with that letter, so
	 * nothing happens.
	 */
	private void gotoSelectLetter(int index, TextView letterView) {
		setAllNotSelect();
		if (letterPosis[index] >= 0) {
			if (mCarList.getCount() > letterPosis[index]) {
				mCarList.setSelection(letterPosis[index]);
			} else {
				resetData(index, letterView);
			}
		}
	}

	private void resetData(int index, TextView letterView) {
	}

	private void setAllNotSelect() {
	}

	/**
	 * Adapter for the brand list. A row with an empty letter shows the letter header (its
	 * brandName holds the letter); any other row shows the brand name. Each row layout contains
	 * both parts, and the adapter toggles which one is visible.
	 */
	class CarBrandAdapter extends ArrayAdapter<Brand> {
		LayoutInflater inflater;

		public CarBrandAdapter(Context context, int resource,
				List<Brand> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_type_select_item,
						null);
				holder = new ViewHolder();
				holder.letterview = convertView.findViewById(R.id.letter_layout);
				holder.carBrandview = convertView.findViewById(R.id.car_layout);
				holder.letter = (TextView) convertView
						.findViewById(R.id.letter_hint);
				holder.brandName = (TextView) convertView
						.findViewById(R.id.car_hint);
				// Caches the looked-up views in the tag, so recycled rows skip the findViewById
				// calls.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Brand brand = getItem(position);
			if (TextUtils.isEmpty(brand.letter)) {
				holder.letterview.setVisibility(View.VISIBLE);
				holder.carBrandview.setVisibility(View.GONE);
				holder.letter.setText(brand.brandName);
			}else {
				holder.letterview.setVisibility(View.GONE);
				holder.carBrandview.setVisibility(View.VISIBLE);
				holder.brandName.setText(brand.brandName);
			}	
			return convertView;
		}

		class ViewHolder {
			View letterview;
			View carBrandview;
			TextView letter;
			TextView brandName;
		}
	}

	/**
	 * Shares the brand list's row layout, but always hides the header part and shows type.name.
	 */
	class CartypeAdapter extends ArrayAdapter<CarType> {
		LayoutInflater inflater;
		public CartypeAdapter(Context context, int resource,
				List<CarType> objects) {
			super(context, resource, objects);
			inflater = LayoutInflater.from(context);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_type_select_item,null);
				holder = new ViewHolder();
				holder.letterview = convertView.findViewById(R.id.letter_layout);
				holder.carBrandview = convertView.findViewById(R.id.car_layout);
				holder.letter = (TextView) convertView.findViewById(R.id.letter_hint);
				holder.brandName = (TextView) convertView.findViewById(R.id.car_hint);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			CarType type = getItem(position);
			holder.letterview.setVisibility(View.GONE);
			holder.carBrandview.setVisibility(View.VISIBLE);
			holder.brandName.setText(type.name);
			return convertView;
		}

		class ViewHolder {
			View letterview;
			View carBrandview;
			TextView letter;
			TextView brandName;
		}

	}
	
	/**
	 * Adapter for the dialog's type list. setList ignores null, which keeps the empty list created
	 * in the constructor. The dialog's click handler reads the clicked type from its own list, not
	 * from getItem.
	 */
	public class CarAdapter extends BaseAdapter {
		Context mContext;
		List<CarType> list;
		
		public CarAdapter(Context context){
			mContext = context;
			list = new ArrayList<CarType>();
		}
		public void setList(List<CarType> l){
			if(l!=null)
				list = l;
		}
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View arg1, ViewGroup arg2) {
			if(arg1 == null){
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.car_type_dialog_item, null);
			}
			TextView tv_type_name = (TextView) arg1.findViewById(R.id.cz_dialog_title);
			// Shows getTypeName(), while the search list shows the name field.
			tv_type_name.setText(list.get(index).getTypeName());
			return arg1;
		}
		
	}
	/**
	 * 
	 * 	热门车型点击监听器
	 * */
	private OnItemClickListener hotItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CarTypeHot itemHot = (CarTypeHot) mGridView.getAdapter().getItem(position);
			CarType carType = new CarType();
			carType.parentId = itemHot.recommendId;
			carType.typeId = null;
			carType.typeName = itemHot.typeName;
			
			Intent intent = new Intent();
			intent.putExtra("CarType",carType);
			intent.putExtra("typeName", itemHot.typeName);
			intent.putExtra("typeId", itemHot.recommendId);
		
			setResult(-1, intent);
			finish();
		}
	};
	
	
	/**
	 * 热门车型 数据适配器
	 *
	 */
	private class MyGridViewAdapter extends BaseAdapter {
		private ArrayList<CarTypeHot>	mDatas;
		private Context					mContext;

		public MyGridViewAdapter(Context context, ArrayList<CarTypeHot> list) {
			mContext	= context;
			mDatas		= list;
		}

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext,R.layout.car_hot_item_layout , null);
			}
			CarTypeHot item = mDatas.get(position);
			((TextView) convertView).setText(item.typeName);
			return convertView;
		}
	}
}
