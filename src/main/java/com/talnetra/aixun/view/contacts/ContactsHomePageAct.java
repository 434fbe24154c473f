/*
 * Shows the signed-in user's friends as a pinyin-sorted list with letter headers, a side letter
 * bar for jumping, a search box that filters by pinyin prefix, pull-to-refresh and long-press
 * deletion. On each resume, initDate reads friends from the local SQLite store, drops removed
 * ones, sorts the rest and builds a new ListAdapter, which also rebuilds alphaIndexer and sections
 * for the letter-bar listener. Refresh and delete go to the server through BizFindFriends, and the
 * replies arrive in bizSuccess, bizFailed or connectError, keyed by the BIZ_ID constants. After a
 * successful refresh or delete the local store is updated and initDate runs again; tempIndex
 * carries the long-pressed row through to that reply.
 */
package com.talnetra.aixun.view.contacts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnetra.aixun.R;
import com.talnetra.aixun.common.ApplicationGlobalInfo;
import com.talnetra.aixun.common.Constants;
import com.talnetra.aixun.db.DBManager;
import com.talnetra.aixun.db.SQLiteDBManager;
import com.talnetra.aixun.models.BizFindsFriendsModel;
import com.talnetra.aixun.models.CurrentUserInfo;
import com.talnetra.aixun.models.UserFriendModel;
import com.talnetra.aixun.net.BizErrorModel;
import com.talnetra.aixun.net.BizModel;
import com.talnetra.aixun.net.BizResultReceiver;
import com.talnetra.aixun.net.biz.BizFindFriends;
import com.talnetra.aixun.net.connection.ConnectionError;
import com.talnetra.aixun.utils.AiXunUtil;
import com.talnetra.aixun.utils.ApplicationUtil;
import com.talnetra.aixun.utils.HanziToPinyin;
import com.talnetra.aixun.utils.ImageManager2;
import com.talnetra.aixun.utils.LDebug;
import com.talnetra.aixun.utils.MyListView;
import com.talnetra.aixun.utils.PinyinComparator;
import com.talnetra.aixun.utils.ViewUtils;
import com.talnetra.aixun.utils.ViewerUtil;
import com.talnetra.aixun.view.main.MainAct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsHomePageAct extends Activity implements View.OnClickListener, BizResultReceiver,AdapterView.OnItemLongClickListener{

	/**
	 * Request ids passed to BizFindFriends and matched again in the bizSuccess and bizFailed
	 * switches.
	 */
	private static final int BIZ_ID_FIND_FRIENDS=10000;
	private static final int BIZ_ID_ADD_FRIENDS=10001;
	private static final int BIZ_ID_UPDATA_FRIENDS=10001;
	
	private ViewUtils viewUtils=new ViewUtils();
	private Button backBtn;
	private Button tijiaoBtn;
	private RelativeLayout topbarBG;
	private TextView topbarTitle;
	
	private TextView overlay;
	private MyLetterListView letterListView;
	private MyListView personList;
	private EditText searchEditText;
	
	private ListAdapter adapter;
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * Main-thread handler used only to post and cancel overlayThread.
	 */
	private Handler handler;
	private OverlayThread overlayThread;
	/**
	 * Holds the overlay that initOverlay adds on each resume; onPause removes it, so each
	 * resume/pause pair adds and removes exactly one overlay view.
	 */
	WindowManager windowManager;
	
	
	/**
	 * Every friend of the current user as loaded from the store or taken from a refresh reply,
	 * including friends filtered out of the display.
	 */
	private List<UserFriendModel> friendList=new ArrayList<UserFriendModel>();	
	/**
	 * Friends actually shown, sorted by pinyin: the adapter's unfiltered list and the list
	 * tempIndex points into.
	 */
	private List<UserFriendModel> tempFriendList=new ArrayList<UserFriendModel>();
	/**
	 * Stays -1 until a row is long-pressed.
	 */
	private int tempIndex=-1;
	private ProgressDialog pd;
	
	/**
	 * When not null, it receives an empty message after a friend is deleted successfully.
	 */
	public static Handler upUnReadChatHandle;
	
	/**
	 * onTextChanged filters the list on every change, and afterTextChanged strips emoji one
	 * character at a time.
	 */
	private TextWatcher filterTextWatcher=new TextWatcher(){
		public void afterTextChanged(Editable s) {	
			if(s.length()>0){
				if(AiXunUtil.checkEmoji(s.toString())){
					// Removes the character just before the cursor, or the last one when none is
					// before it. Deleting edits s again, so this watcher runs again on the shorter text.
					int end=searchEditText.getSelectionEnd()>0?searchEditText.getSelectionEnd():s.length();
					s.delete(end-1,end);
				}
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The adapter is null until the first initDate, so text typed earlier filters nothing.
			if (adapter != null) {
        		adapter.getFilter().filter(s);
			}
		}	  
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_home_act);
		
		ApplicationGlobalInfo.instance().addActivity(ContactsHomePageAct.this);
		MainAct.context=this;
		initWidget();
		// Each new ListAdapter replaces this map; the empty map keeps the letter listener's lookup
		// from hitting null before any adapter exists.
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		viewUtils.setUpTopbarBG(this, topbarBG);
		viewUtils.setUpTopRightAddFromContacts(this, tijiaoBtn);
		// The overlay is re-added here because onPause removes it; initDate reloads from storage
		// so the list matches the store each time the activity comes to the front.
		initOverlay();
		initDate();
		
	}
	
	/**
	 * Keeps friends whose me-to-friend state is non-null, not "3", not "4" and not starting with
	 * "-", gives each a pinyin key, sorts them and installs a new adapter. Example: states "1",
	 * "3", "-1" and null leave only the "1" friend.
	 */
	private void initDate(){
		friendList =SQLiteDBManager.getInstance().loadFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
		// A fresh list each call, so the previous adapter's list is left untouched and tempIndex
		// from now on refers to this one.
		tempFriendList=new ArrayList<UserFriendModel>();
		//重新把好友加入 
		for(int i=0;i<friendList.size();i++){
			if(friendList.get(i).getMeToFriendState()==null){
			}else{
				// A "-" prefix is what a successful delete writes, so deleted friends drop out
				// here.
				if((!friendList.get(i).getMeToFriendState().equals("3") && !friendList.get(i).getMeToFriendState().equals("4"))
						&& !friendList.get(i).getMeToFriendState().startsWith("-")){
					tempFriendList.add(friendList.get(i));
				}
			}
		}
		
		for(int i=0;i<tempFriendList.size();i++){
			// The key comes from the first character only, so each shown friend needs a non-empty
			// name. When that character yields no pinyin the whole name becomes the key, for
			// example a name such as "Tom" becomes "Tom".
			String pingyin=HanziToPinyin.toPinYin(tempFriendList.get(i).getFriendName().charAt(0));
			if(pingyin.length()==0){
				tempFriendList.get(i).setPinyin(tempFriendList.get(i).getFriendName());
			}else{
				tempFriendList.get(i).setPinyin(pingyin);
			}
		}
		
		// ListAdapter builds its headers and alphaIndexer from this order, starting a group
		// wherever the first letter changes.
		Collections.sort(tempFriendList, new PinyinComparator());
		for(int i=0;i<tempFriendList.size();i++){}
		if(tempFriendList.size() >=0){
			setAdapter(tempFriendList);
		}
	}
	
	private void initWidget(){
		topbarBG=(RelativeLayout) findViewById(R.id.welcome_topbar_bg);
		
		backBtn=(Button) findViewById(R.id.welcome_btn_back);
		backBtn.setVisibility(View.GONE);
		tijiaoBtn = (Button) findViewById(R.id.welcome_btn_login);
		// Its look is set on each resume by setUpTopRightAddFromContacts.
		tijiaoBtn.setText("");
		topbarTitle=(TextView) findViewById(R.id.welcome_topbar_title);
		topbarTitle.setText("好友");
		personList = (MyListView) findViewById(R.id.listview);
		// A long press opens the delete-confirmation dialog.
		personList.setOnItemLongClickListener(this);
		letterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
		
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		searchEditText=(EditText) findViewById(R.id.searchEditText);
		searchEditText.addTextChangedListener(filterTextWatcher);
		tijiaoBtn.setOnClickListener(this);
	}

	/**
	 * Each call builds a new ListAdapter, which rebuilds alphaIndexer and sections, and registers
	 * the click and refresh listeners again.
	 */
	private void setAdapter(final List<UserFriendModel> tempFriendList){
		adapter = new ListAdapter(this, tempFriendList);
		personList.setAdapter(adapter);
		personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The row's own friend: after a search the rows are the filtered list.
					UserFriendModel friend=(UserFriendModel) parent.getItemAtPosition(position);
					Intent it=new Intent(ContactsHomePageAct.this,FriendInfoAct.class);
					Bundle bl=new Bundle();
					bl.putSerializable("firends", friend);
					it.putExtras(bl);
					startActivity(it);
			}
		});
		
		// The background task only posts to upDateHandler, so onPostExecute closes the refresh
		// header at once, before the server replies; the rows change later through bizSuccess and
		// initDate.
		personList.setonRefreshListener(new MyListView.OnRefreshListener() {
			public void onRefresh() {
				new AsyncTask<Void, Void, Void>() {
					protected Void doInBackground(Void... params) {
						upDateHandler.sendEmptyMessage(0);
						return null;
					}
					protected void onPostExecute(Void result) {
						adapter.notifyDataSetChanged();
						personList.onRefreshComplete();
					}
				}.execute();
			}
		});
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so messages sent from the
	 * AsyncTask are handled on the main thread, where the dialog can be shown.
	 */
	private Handler upDateHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// pd is cancelled when the find-friends reply arrives or the request fails.
			pd=ViewerUtil.getProgressDialog(ContactsHomePageAct.this, "正在刷新好友列表.....");
			pd.show();
			final BizFindFriends findFriends=new BizFindFriends(ContactsHomePageAct.this, BIZ_ID_FIND_FRIENDS, null);
			// The reply comes back to bizSuccess or bizFailed under BIZ_ID_FIND_FRIENDS.
			findFriends.doFindFriendsList(null, CurrentUserInfo.getUserInfo().getPhoneNum(), CurrentUserInfo.getUserInfo().getImplicity_pass());
		}};
	
	/**
	 * 初始化汉语拼音首字母弹出提示框
	 */
	private void initOverlay() {
		// A new overlay view is inflated on every resume, matching the removeView in onPause.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.overlay,null);
		overlay.setVisibility(View.INVISIBLE);
		// Not focusable and not touchable, so the floating letter never takes input away from the
		// list or the search box.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}
	
	@Override
	protected void onPause() {
		// Pairs with the addView in initOverlay; a view still attached to the window manager after
		// the activity is gone would leak.
		windowManager.removeView(overlay);
		super.onPause();
	}
	
	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Only letters that start a group are in the map, so touching a letter with no friends
			// does nothing.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				// setSelection counts header views, so the adapter position is shifted by their
				// number.
				personList.setSelection(position+personList.getHeaderViewsCount());
				// The constructor stores the letter in sections at the same index it puts in
				// alphaIndexer.
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide restarts the countdown on every new letter.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows `list`, which starts as the sorted display list and is swapped for filter results. Row
	 * headers follow the current list, while alphaIndexer and sections describe only the list
	 * given to the constructor.
	 */
	private class ListAdapter extends BaseAdapter implements Filterable{
		private PersonFilter filter;
		private LayoutInflater inflater;
		private List<UserFriendModel> list = new ArrayList<UserFriendModel>();
		private Context context;
		
		public ListAdapter(Context context, List<UserFriendModel> friends) {
			this.inflater = LayoutInflater.from(context);
			list = friends;
			this.context = context;
			// Rewrites the activity's alphaIndexer and sections. Example: keys "an", "bo", "bai",
			// "chen" give letters A, B, B, C, so alphaIndexer is {A=0, B=1, C=3} and sections is
			// [A, B, null, C].
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				// 当前汉语拼音
				String currentPlayer = list.get(i).getPinyin();
				// 上一个汉语拼音
				String previewpPlayer = "";
				if (i - 1 >= 0) {
					previewpPlayer = list.get(i - 1).getPinyin();
				}
				String currentStr = getAlpha(currentPlayer);
				// getAlpha never returns " ", so row 0 always starts a group.
				String previewStr = (i - 1) >= 0 ? getAlpha(previewpPlayer): " ";
				if (!previewStr.equals(currentStr)) {
					String name = getAlpha(currentPlayer);
					alphaIndexer.put(name, i);
					sections[i] = name;
				}
			}
		}
		
		public int getCount() {
			return list==null?0:list.size();
		}
		
		public Object getItem(int position) {
			return list.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Reuses a recycled row and its ViewHolder from the tag, so the views are looked up
			// only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.contacts_home_act_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				viewHolder.name=(TextView) convertView.findViewById(R.id.contacts_home_list_item_user_name);
				viewHolder.photo=(ImageView) convertView.findViewById(R.id.contacts_home_list_item_user_img);
				viewHolder.mood=(TextView) convertView.findViewById(R.id.contacts_home_list_item_user_mood);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.name.setText(list.get(position).getFriendName());
			viewHolder.mood.setText(list.get(position).getMood());
			// Sets a default head by sex code "1", "0" or any other value; it is replaced by the
			// photo when one is set.
			if("1".equals(list.get(position).getSex())){
				viewHolder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_friend_head_m_s));
			}else if("0".equals(list.get(position).getSex())){
				viewHolder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_friend_head_w_s));
			}else{
				viewHolder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.default_friend_head_i_s));
			}
			if (list.get(position).getPhoto()!= null) {
				LDebug.d("", "position-----》"+position+"|"+Constants.small_head_width);
				ImageManager2.from(context).displayImage(viewHolder.photo,
				list.get(position).getPhoto(), -1, Constants.small_head_width, Constants.small_head_width);
			}
			String currentPlayer = list.get(position).getPinyin();
			// 上一个汉语拼音，如果不存在为“ ”
			String previewpPlayer = " ";
			if (position - 1 >= 0) {
				previewpPlayer = list.get(position - 1).getPinyin();
			}
			String currentStr = getAlpha(currentPlayer);
			// The same rule as in the constructor, applied to the current and possibly filtered
			// list, so headers stay right after a search.
			String previewStr = (position - 1 >= 0) ? getAlpha(previewpPlayer): " ";
			if (!previewStr.equals(currentStr)) {
				viewHolder.alpha.setVisibility(View.VISIBLE);
				viewHolder.alpha.setText(currentStr);
			} else {
				viewHolder.alpha.setVisibility(View.GONE);
			}
			return convertView;
		}
		

		private class ViewHolder {
			TextView alpha;
			TextView name;
			ImageView photo;
			TextView mood;
		}

	
		/**
		 * Created once, on the first call, capturing `list` before any results replace it;
		 * publishResults assigns a new list instead of changing that one, so `original` stays
		 * unfiltered.
		 */
		public Filter getFilter() {
			if (filter == null) {
				filter = new PersonFilter(list);
			}
			return filter;
		}
		
		private class PersonFilter extends Filter {
			private List<UserFriendModel> original;

			public PersonFilter(List<UserFriendModel> list) {
				original = list;
			}
			
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// An empty query restores the full list.
				if (constraint == null || constraint.length() == 0) {
					results.values = original;
					results.count = original.size();
				} else {
					List<UserFriendModel> mList = new ArrayList<UserFriendModel>();

					for (int i = 0; i < original.size(); i++) {
						String namePinyin = original.get(i).getPinyin();
						// When the query's first character has a pinyin, only that pinyin is
						// matched and the rest of the query is ignored. Otherwise the whole query
						// must be a case-insensitive prefix of the key; for example "to" matches
						// the key "Tom".
						String s = HanziToPinyin.toPinYin(constraint.toString().charAt(0));
						if(s.length()==0){
							s= constraint.toString();
						}
						if(namePinyin.toLowerCase().startsWith(s.toLowerCase())){
							mList.add(original.get(i));
						}
					}
					results.values = mList;
					results.count = mList.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Filter calls this on the main thread; replacing list and notifying redraws only
				// the matching rows.
				list = (List<UserFriendModel>) results.values;
				notifyDataSetChanged();
			}
		}
	}
	
	
	/**
	 * Returns the upper-cased first non-blank character when it is A to Z, otherwise "#".
	 * Examples: " li" gives "L", "3x" gives "#", and null or blank gives "#".
	 */
	private String getAlpha(String str) {
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().charAt(0);
		String upper = String.valueOf(Character.toUpperCase(c));
		// 正则表达式
		Pattern pattern = Pattern.compile("^[A-Z]+$");
		if (pattern.matcher(upper).matches()) {
			// 大写字母
			return upper;
		} else {
			return "#";
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.welcome_btn_login:
			ViewerUtil.showAddFromContactsDialog(this, "从通讯录选择喜欢的TA");
			break;
		case R.id.welcome_btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void bizStarted(int bizID) {
	}

	@Override
	public void bizSuccess(int bizID, BizModel model) {
		switch(bizID){
		case BIZ_ID_FIND_FRIENDS:
			// pd was created by upDateHandler before the refresh request was sent.
			pd.cancel();
			BizFindsFriendsModel m=(BizFindsFriendsModel) model;
			// Any result code other than "0" leaves the list and the store unchanged and shows
			// nothing.
			if("0".equals(m.getResultCode())){
				friendList.clear();
				friendList.addAll(m.getFriendList());
				// This name order is only the order written to the store; initDate reloads and
				// re-sorts by pinyin.
				Collections.sort(friendList, new SortByName());
				// 删除本地
				DBManager.getInstance().delAllFriends(CurrentUserInfo.getUserInfo().getPhoneNum());
				// 添加到本地
				DBManager.getInstance().addFriends(friendList, null);
				// 更新界面
				initDate();
			}
			break;
		case BIZ_ID_ADD_FRIENDS:
			BizFindsFriendsModel  m1=(BizFindsFriendsModel) model;
			if("0".equals(m1.getResultCode())){
				SQLiteDBManager.getInstance().updateFriendMeTofriendState(
						CurrentUserInfo.getUserInfo().getPhoneNum(),
						tempFriendList.get(tempIndex).getFriendPhone(), 
						"-"+tempFriendList.get(tempIndex).getMeToFriendState());
				initDate();
				if(ContactsHomePageAct.upUnReadChatHandle!=null){
					ContactsHomePageAct.upUnReadChatHandle.sendEmptyMessage(0);
				}
			}else{
				ViewerUtil.showTipDialog(ContactsHomePageAct.this, "设置失败");
			}
			break;
		}
	}

	@Override
	public void bizFailed(int bizID, BizErrorModel erorr) {
		switch(bizID){
		case BIZ_ID_FIND_FRIENDS:
		case BIZ_ID_ADD_FRIENDS:
			// The delete path shows no progress dialog, so pd may be null or an earlier refresh
			// dialog.
			if (pd != null) {
				pd.cancel();
			}
			ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
			break;
		}
	}

	@Override
	public void connectError(int bizID, ConnectionError erorr) {
		// Handles any request id, refresh or delete alike.
		if (pd != null) {
			pd.cancel();
		}
		ViewerUtil.showTipDialog(this, "无法连接网络，请检查您的网络设置后再试");
	}
	
	/**
	 * Orders by String.compareTo on the raw names, which compares character codes, not pinyin.
	 */
	class SortByName implements Comparator<Object> {
		@Override
		public int compare(Object o1, Object o2) {
			UserFriendModel s1 = (UserFriendModel) o1;
			UserFriendModel s2 = (UserFriendModel) o2;
			return s1.getFriendName().compareTo(s2.getFriendName());
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int index,
			long id) {
		// The row's friend in tempFriendList. It is kept so bizSuccess can find the friend once
		// the server replies.
		tempIndex=tempFriendList.indexOf(parent.getItemAtPosition(index));
		AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
		builder1.setMessage("删除好友"+tempFriendList.get(tempIndex).getFriendName()+"后，你还可以收到TA的消息。如果不想与TA聊天可以加入黑名单");
		builder1.setPositiveButton("删除联系人", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The signature covers the user's and the friend's phone numbers.
				String sign=ApplicationUtil.getInstance().makeSign(CurrentUserInfo.getUserInfo().getPhoneNum(), 
						tempFriendList.get(tempIndex).getFriendPhone()); 
				BizFindFriends findFriends=new BizFindFriends(ContactsHomePageAct.this, BIZ_ID_ADD_FRIENDS, null);
				// Sends the current state negated, for example "2" becomes "-2"; bizSuccess stores
				// the same value locally.
				findFriends.doUpdateFriend(null,CurrentUserInfo.getUserInfo().getPhoneNum(),
						tempFriendList.get(tempIndex).getFriendPhone(),sign,"firend_state",
						"-"+tempFriendList.get(tempIndex).getMeToFriendState());
			}
		});
		builder1.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder1.create().show();
		// Returning true consumes the long press, so the item click does not also open the
		// friend's info.
		return true;
	}
}
