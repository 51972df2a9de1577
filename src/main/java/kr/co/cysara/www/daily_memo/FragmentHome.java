/*
 * Runs the home screen: a month calendar above a two-column grid of the memos for the selected
 * day, read from a local database through DataBaseAdapter. The selected day is kept in the year
 * and dayOfYear fields. Calendar taps, swipes on the grid and the today button each update those
 * fields and then reload memoList. A memo credit count stored in the database gates new memos
 * unless the purchased flag is set, and watching a rewarded ad adds credits. onCreateView opens
 * the database before any query, and onDestroyView closes it.
 */
package kr.co.cysara.www.daily_memo;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class FragmentHome extends Fragment  {
	SwipeableRecyclerView recyclerView;
	MaterialCalendarView materialCalendarView;

	Calendar calendar;
	/**
	 * Scratch calendar that turns the selected year, month and day into a day-of-year value for
	 * memo queries.
	 */
	Calendar calendarForCalendar;
	Calendar calendarForCalendarTemp;
	/**
	 * The real* fields capture the device's current date, and year and dayOfYear hold the day
	 * being shown, which together key every memo query.
	 */
	int realYear;
	int month;
	int year;
	int realToday;
	int today;
	int realDayOfWeek;
	int realDayOfYear;
	int dayOfYear;
	int selectedDay;
	TextView headerTitle ;
	private CalendarSelectedDayDecorator selectedDayDecorator;
	private CalendarTodayMemoDecorator calendarTodayMemoDecorator;
	private List<CalendarDay> memoDates;
	private TextView memoCountTextView;
	/**
	 * Credits added per watched ad. The first launch grants the same amount as its starting
	 * balance.
	 */
	private static final int REWARD_MEMO_COUNT = 30;
	private static final int INITIAL_MEMO_COUNT = REWARD_MEMO_COUNT;
	/**
	 * Null until a load succeeds, and set back to null when a load fails.
	 */
	private RewardedAd rewardedAd;

	Locale locale;
	String country;
	String displayCountry;
	String language;
	/**
	 * Read once in onCreateView, so a purchase made later only takes effect when the view is
	 * created again.
	 */
	Boolean purchaseStatus;
	SharedPreferences sharedPreferences;
	ImageButton btn_reward;
	ImageButton btn_new;

	TextView btn_today;
	DataBaseAdapter	  	dbAdapter;
	private List<Memo> memoList = new ArrayList<>(); // 메모 목록
	MemoAdapter memoAdapter; // 메모 어댑터
	MainActivity mainActivity;
	View rootView;
	FirebaseEventLogging eventLogging;

	/**
	 * Fixed at 1 and passed to every memo query and to the editor.
	 */
	int userId = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The host must be a MainActivity, because its mContext supplies the context for the
		// database, logging and dialogs.
		mainActivity = (MainActivity) getActivity();
		eventLogging = new FirebaseEventLogging(mainActivity.mContext);

		// The database is created and opened here, before the credit, migration and memo queries
		// below that need it.
		dbAdapter = new DataBaseAdapter(mainActivity.mContext);
		dbAdapter.createDatabase();
		dbAdapter.open();

		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		headerTitle = rootView.findViewById(R.id.headerTitle);
		btn_new = rootView.findViewById(R.id.btn_new);
		btn_new.setOnClickListener(onClick);
		btn_today = rootView.findViewById(R.id.btn_today);
		btn_today.setOnClickListener(onClick);
		memoCountTextView = rootView.findViewById(R.id.memo_count_text_view);
		memoCountTextView.setOnClickListener(onClick);
		btn_reward = rootView.findViewById(R.id.btn_reward);
		btn_reward.setOnClickListener(onClick);
			sharedPreferences = mainActivity.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
			purchaseStatus = sharedPreferences.getBoolean("purchased", false);

		 // One-time starting credit, guarded by a stored flag so that later view creations do not
		 // reset the balance to 30.
		 boolean isInitialCreditSet = sharedPreferences.getBoolean("isInitialCreditSet", false);
			if (!isInitialCreditSet) {
				dbAdapter.saveMemoCredit(INITIAL_MEMO_COUNT);
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putBoolean("isInitialCreditSet", true);
				editor.apply();
			}
		// The content migration runs once per install. Its flag is written only after
		// migrateMemoContent returns.
		boolean isMigration = sharedPreferences.getBoolean("isMigration", false);
		if (!isMigration) {
			dbAdapter.migrateMemoContent();
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean("isMigration", true);
			editor.apply();
		}
			// This needs both the open database and memoCountTextView, so it runs after both are
			// set up.
			updateMemoCountDisplay();

			// The reward button is hidden in both branches, so only the credit count's visibility
			// depends on the purchase.
			if(purchaseStatus){
				btn_reward.setVisibility(View.GONE);
				memoCountTextView.setVisibility(View.GONE);
			}else{
				btn_reward.setVisibility(View.GONE);
				memoCountTextView.setVisibility(View.VISIBLE);
			}
		// This must run before loadMemosFromDatabase, because it sets year and dayOfYear to today
		// and finds materialCalendarView.
		setupCalendar();
		// RecyclerView 설정
		recyclerView = rootView.findViewById(R.id.re_memo_grid);
		recyclerView.setLayoutManager(new GridLayoutManager(mainActivity, 2));
		// The adapter is given the same memoList that loadMemosFromDatabase refills in place.
		memoAdapter = new MemoAdapter(memoList,this);
		recyclerView.setAdapter(memoAdapter);
		// 스와이프 감지 리스너 설정
		recyclerView.setOnSwipeListener(new SwipeableRecyclerView.OnSwipeListener() {
			@Override
			public void onSwipeLeft() {
				changeCalendarDay(1); // 다음 날로 이동
			}

			@Override
			public void onSwipeRight() {
				changeCalendarDay(-1); // 이전 날로 이동
			}
		});
		// The first load shows today's memos, using the date that setupCalendar just set.
		loadMemosFromDatabase(year, dayOfYear);

		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closing here pairs with the open in onCreateView. The adapter is detached and the shared
		// list emptied for the same reason.
		dbAdapter.close();
		recyclerView.setAdapter(null); // 어댑터 해제
		memoList.clear(); // 메모 리스트 클리어
	}
	/**
	 * Switches to week mode, then animates the height from its current value to two tile heights
	 * over 300 ms, writing the layout height and requesting layout on each frame.
	 */
	private void collapseCalendar() {
		// 주 단위로 전환
		materialCalendarView.state().edit()
				.setCalendarDisplayMode(CalendarMode.WEEKS)
				.commit();

		// 애니메이션으로 달력 크기 변경
		ValueAnimator anim = ValueAnimator.ofInt(materialCalendarView.getHeight(),
				materialCalendarView.getTileHeight() * 2);
		anim.addUpdateListener(valueAnimator -> {
			materialCalendarView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
			materialCalendarView.requestLayout();
		});
		anim.setDuration(300);
		anim.start();
	}
	/**
	 * Same steps as collapseCalendar, but in month mode with a target of six tile heights, enough
	 * for a full month grid.
	 */
	private void expandCalendar() {
		materialCalendarView.state().edit()
				.setCalendarDisplayMode(CalendarMode.MONTHS)
				.commit();

		ValueAnimator anim = ValueAnimator.ofInt(materialCalendarView.getHeight(),
				materialCalendarView.getTileHeight() * 6);
		anim.addUpdateListener(valueAnimator -> {
			materialCalendarView.getLayoutParams().height = (Integer) valueAnimator.getAnimatedValue();
			materialCalendarView.requestLayout();
		});
		anim.setDuration(300);
		anim.start();
	}

	/**
	 * The credit is re-read from the database on each call. Concatenating it into a string avoids
	 * setText(int), which would treat the number as a resource id.
	 */
	private void updateMemoCountDisplay() {
		int memoCredit = dbAdapter.getMemoCredit();
		memoCountTextView.setText(memoCredit + "");
	}

	private void setupCalendar() {
		// 오늘 날짜, 날짜 범위 설정 기본 값 셋팅
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		realYear = calendar.get(Calendar.YEAR);
		realToday = calendar.get(Calendar.DATE);
		realDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		realDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

		// 화면 크기로 달력 칸 너비 계산
		Display defaultDisplay = getActivity().getWindowManager().getDefaultDisplay();
		Point realSizePoint = new Point();
		defaultDisplay.getRealSize(realSizePoint);
		final float scale = this.getResources().getDisplayMetrics().density;
		// Width per day column is the real screen width minus 20 dp, split into 7 columns. For
		// example, 1080 px at density 3 gives 1080 - 60 = 1020, and 1020 / 7 = 145 px per tile.
		int screenWidth = (int) (realSizePoint.x - 20 * scale);
		int screenHeight = (realSizePoint.y);
		int tileWidth = screenWidth / 7; // 한 화면의 가로 월~일 7개의 칸으로 이루어져 있음.
		int tileHeight = screenHeight / 3;
		// 달력 날짜 세팅.
		calendarForCalendar = Calendar.getInstance();
		calendarForCalendar.setTimeInMillis(System.currentTimeMillis());
		calendarForCalendarTemp = Calendar.getInstance();
		calendarForCalendarTemp.setTimeInMillis(System.currentTimeMillis());
		year = calendarForCalendar.get(Calendar.YEAR); // 선택된 년도
		month = calendarForCalendar.get(Calendar.MONTH);// 선택된 월
		today = calendarForCalendar.get(Calendar.DATE);// 선택된 일
		dayOfYear = calendarForCalendar.get(Calendar.DAY_OF_YEAR);
		// The first configured locale's language decides below whether the holiday decorator is
		// added.
		locale = getActivity().getApplicationContext().getResources().getConfiguration().getLocales().get(0);
		displayCountry = locale.getDisplayCountry();
		country = locale.getCountry();
		language = locale.getLanguage();
		materialCalendarView = rootView.findViewById(R.id.materialCalendarView);
		// Today starts selected, matching the year and dayOfYear values set above.
		materialCalendarView.setDateSelected(CalendarDay.today(), true);
		// Decorators are cleared first so that the set added below is the only one.
		materialCalendarView.removeDecorators();
		materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_SINGLE);
		materialCalendarView.setTileWidth(tileWidth);
		materialCalendarView.addDecorator(new CalendarWeekDayLineDecorator(mainActivity.mContext));
		materialCalendarView.addDecorators(
				new CalendarSundayDecorator(),
				new CalendarSaturdayDecorator(),
				new CalendarTodayDecorator(mainActivity.mContext)
		);

		// Holidays are looked up and marked only when the language code is "ko".
		if(language.equals("ko")) {
			List<CalendarDay> holidayMasterList = dbAdapter.getHolidayMasterList(language);
			materialCalendarView.addDecorator(new CalendarHolidayDecorator(holidayMasterList));
		}
		// memoDates must be loaded first, because the memo decorator is built from that list.
		loadMemoDates();
		calendarTodayMemoDecorator = new CalendarTodayMemoDecorator(memoDates, getContext());
		materialCalendarView.addDecorator(calendarTodayMemoDecorator);
		materialCalendarView.addDecorator(new CalendarOtherDayDecorator(mainActivity.mContext,materialCalendarView));
		// The selected-day decorator starts on today and is later moved with setDate, not rebuilt,
		// on taps, swipes and the today button.
		selectedDayDecorator = new CalendarSelectedDayDecorator(mainActivity.mContext, CalendarDay.today());
		materialCalendarView.addDecorators(selectedDayDecorator);

		materialCalendarView.setDateTextAppearance(R.style.DefaultDateTextViewStyle);
		materialCalendarView.setWeekDayTextAppearance(R.style.DefaultWeekViewStyle);
		materialCalendarView.setHeaderTextAppearance(R.style.DefaultHeaderViewStyle);
		// The built-in top bar is hidden, so headerTitle is set by hand here and after every month
		// change or arrow press.
		materialCalendarView.setTopbarVisible(false);

		// sdf is shared by the listeners below, which format the month currently displayed, not
		// the selected day.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy. MMMM",Locale.getDefault());
		headerTitle.setText(sdf.format(materialCalendarView.getCurrentDate().getDate()));
		headerTitle.setTextAppearance(R.style.DefaultHeaderViewStyle);

		// 날짜 선택 이벤트 리스너 설정
		materialCalendarView.setOnDateChangedListener(new OnDateSelectedListener() {
			@Override
			public void onDateSelected(MaterialCalendarView widget, CalendarDay date, boolean selected) {
				// The tapped date is copied into calendarForCalendar to derive the 1 to 366
				// day-of-year key that memo queries use.
				year = date.getYear();
				month = date.getMonth();
				today = date.getDay();
				calendarForCalendar.set(year, month, today);
				dayOfYear = calendarForCalendar.get(Calendar.DAY_OF_YEAR);
				selectedDayDecorator.setDate(date);
				materialCalendarView.invalidateDecorators(); // 데코레이터 새로고침
				loadMemosFromDatabase(year, dayOfYear); // 선택된 날짜에 따른 메모 표시
			}
		});

		// 달력 네이게이션 월 변경시 표시할 데이터 변경
		materialCalendarView.setOnMonthChangedListener(new OnMonthChangedListener() {
			@Override
			public void onMonthChanged(MaterialCalendarView widget, final CalendarDay date) {
				// On a month change the full decorator set is rebuilt in the same order as in
				// setupCalendar, and memo dates are reloaded from the database. The selected-day
				// decorator is recreated for the calendar's selected date.
				materialCalendarView.removeDecorators();
				materialCalendarView.invalidateDecorators();
				materialCalendarView.addDecorator(new CalendarWeekDayLineDecorator(mainActivity.mContext));
				materialCalendarView.addDecorators(
						new CalendarSundayDecorator(),
						new CalendarSaturdayDecorator(),
						new CalendarTodayDecorator(mainActivity.mContext)
				);
				if(language.equals("ko")) {
					List<CalendarDay> holidayMasterList = dbAdapter.getHolidayMasterList(language);
					materialCalendarView.addDecorator(new CalendarHolidayDecorator(holidayMasterList));
				}
				loadMemoDates();
				calendarTodayMemoDecorator = new CalendarTodayMemoDecorator(memoDates, getContext());
				materialCalendarView.addDecorator(calendarTodayMemoDecorator);
				materialCalendarView.addDecorator(new CalendarOtherDayDecorator(mainActivity.mContext,materialCalendarView));
				selectedDayDecorator = new CalendarSelectedDayDecorator(mainActivity.mContext, materialCalendarView.getSelectedDate());
				materialCalendarView.addDecorators(selectedDayDecorator);
				// The header follows the month now on screen, which may differ from the selected
				// day's month.
				headerTitle.setText(sdf.format(materialCalendarView.getCurrentDate().getDate()));
			}
		});

		rootView.findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrows only page the visible month and leave the selection unchanged, so the
				// memo grid keeps showing the same day.
				materialCalendarView.goToPrevious();
				headerTitle.setText(sdf.format(materialCalendarView.getCurrentDate().getDate()));
			}
		});

		rootView.findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				materialCalendarView.goToNext();
				headerTitle.setText(sdf.format(materialCalendarView.getCurrentDate().getDate()));
			}
		});
	}

	private void loadMemoDates() {
	    // 데이터베이스에서 메모가 있는 날짜를 로드
		memoDates = dbAdapter.getAllMemoDates();
	}
	/**
	 * Moves the selection by offset days, where 1 is the next day and -1 the previous. If nothing
	 * is selected, nothing happens.
	 */
	private void changeCalendarDay(int offset) {
		CalendarDay selectedDate = materialCalendarView.getSelectedDate();
		if (selectedDate != null) {
			// Calendar 인스턴스 업데이트
			calendar.set(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
			// Calendar.add rolls across month and year ends, so stepping +1 from the last day of a
			// year lands on day 1 of the next year.
			calendar.add(Calendar.DATE, offset);
			// 다시 CalendarDay로 변환
			CalendarDay newDate = CalendarDay.from(calendar);
			// 날짜 선택 및 업데이트
			materialCalendarView.clearSelection();
			materialCalendarView.setDateSelected(newDate, true);
			// Scrolls the calendar so the new date is visible even when the step crossed into
			// another month.
			materialCalendarView.setCurrentDate(newDate, true);
			year = newDate.getYear();
			// dayOfYear is read from the shifted calendar, and year from newDate, so the pair
			// always names the same day.
			dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			// 데코레이터 업데이트
			selectedDayDecorator.setDate(newDate);
			materialCalendarView.invalidateDecorators();
			// 메모 로드
			loadMemosFromDatabase(year, dayOfYear);
		}
	}
	/**
	 * Refills the shared memoList in place, then hands it to the adapter so the grid shows the
	 * given day.
	 */
	private void loadMemosFromDatabase(int year, int dayOfYear) {
		memoList.clear();
		memoList.addAll(dbAdapter.getMemosByDate(userId, year, dayOfYear));
		memoAdapter.updateMemoList(memoList);
	}
	/**
	 * Fetches a new list for the current year and dayOfYear and passes it straight to the adapter,
	 * leaving memoList unchanged.
	 */
	public void reloadMemos() {
		List<Memo> memos = dbAdapter.getMemosByDate(userId, year, dayOfYear);
		memoAdapter.updateMemoList(memos);
	}

	/**
	 * Answering yes leads to showRewardAd. Answering no just closes the dialog.
	 */
	private void showNoCreditDialog() {
		new AlertDialog.Builder(mainActivity.mContext)
				.setTitle(getString(R.string.multi_no_credit))
				.setMessage(getString(R.string.multi_no_credit_message))
				.setPositiveButton(getString(R.string.multi_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRewardAd();
					}
				})
				.setNegativeButton(getString(R.string.multi_no), null)
				.show();
	}
	/**
	 * Loading is asynchronous: rewardedAd keeps its previous value until one of the callbacks
	 * below runs.
	 */
	private void loadRewardedAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		RewardedAd.load(mainActivity.mContext, getString(R.string.admob_reward1_ad_unit_id), adRequest, new RewardedAdLoadCallback() {
			@Override
			public void onAdLoaded(@NonNull RewardedAd ad) {
				rewardedAd = ad;
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
				rewardedAd = null;
			}
		});
	}
	private void showRewardAdDialog() {
		new AlertDialog.Builder(mainActivity.mContext)
				.setTitle(getString(R.string.multi_show_ads))
				.setMessage(getString(R.string.multi_show_ads_message))
				.setPositiveButton(getString(R.string.multi_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showRewardAd();
					}
				})
				.setNegativeButton(getString(R.string.multi_no), null)
				.show();
	}
	/**
	 * Waits 2000 ms on the main thread so that a load started just before has time to finish. If
	 * the ad is still not ready, it only logs and starts another load, and nothing is shown.
	 */
	private void showRewardAd() {
		new Handler(Looper.getMainLooper()).postDelayed(()->{
			if (rewardedAd != null) {
				eventLogging.setLogging("home_reward_show", "clicked", "X");
				rewardedAd.show(mainActivity, rewardItem -> {
					// 광고 시청 완료 후 메모 개수 추가
					int currentCount  = dbAdapter.getMemoCredit();
					dbAdapter.saveMemoCredit(currentCount + REWARD_MEMO_COUNT); // 메모 크래딧 30개 추가
					// 메모 크래딧 표시 업데이트
					updateMemoCountDisplay();
				});
			} else {
				eventLogging.setLogging("home_reward_no_show", "clicked", "X");
				loadRewardedAd();
			}
		}, 2000);
	}
	final View.OnClickListener onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every clickable view registered in onCreateView shares this one listener, which
			// branches on the view id.
			switch (view.getId()) {
				case R.id.btn_today:
					eventLogging.setLogging("home_today_clicked", "clicked", "X");
					materialCalendarView.clearSelection(); // 현재 선택 해제
					materialCalendarView.setDateSelected(CalendarDay.today(), true); // 오늘 날짜 선택
					materialCalendarView.setCurrentDate(CalendarDay.today(), true); // 현재 달력을 오늘 날짜로 이동
					selectedDayDecorator.setDate(CalendarDay.today());
					materialCalendarView.invalidateDecorators(); // 데코레이터 새로고침

					// 오늘 날짜에 해당하는 메모를 로드
					// Today is read again, so after midnight the memos follow the day marked above.
					calendar.setTimeInMillis(System.currentTimeMillis());
					// The real* fields are refreshed along with year and dayOfYear, so the shared
					// calendar no longer holds a swiped date.
					realYear = calendar.get(Calendar.YEAR);
					realDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
					year = realYear;
					dayOfYear = realDayOfYear;
					loadMemosFromDatabase(year, dayOfYear);
					break;
				case R.id.btn_new:
					eventLogging.setLogging("home_new_clicked", "clicked", "X");
					// A new memo is refused only when the credit is below 1 and nothing was
					// purchased. In that case the ad load starts before the dialog, so it can be
					// ready by the time the user answers.
					if (dbAdapter.getMemoCredit() < 1 && !purchaseStatus) {
						loadRewardedAd();
						showNoCreditDialog();
					} else {
						Intent intent = new Intent(getActivity().getApplicationContext(), MemoEditor.class);
						intent.putExtra("userID", userId);
						intent.putExtra("year", year);
						intent.putExtra("dayOfYear", dayOfYear);
						// The editor receives the next sequence number for this user and day,
						// along with the day's key.
						intent.putExtra("seq", dbAdapter.getNextSeq(userId, year, dayOfYear));
						// Request code 1 is the value matched in onActivityResult to refresh the
						// screen after editing.
						startActivityForResult(intent, 1);
					}
					break;
				// Tapping the credit count and tapping the reward button take the same path.
				case R.id.memo_count_text_view:
				case R.id.btn_reward:
					eventLogging.setLogging("home_reward_clicked", "clicked", "X");
					// The completion callback is empty, so the ad load below starts without
					// waiting for initialization.
					MobileAds.initialize(mainActivity.mContext, new OnInitializationCompleteListener() {
						@Override
						public void onInitializationComplete(InitializationStatus initializationStatus) {
						}
					});
					loadRewardedAd();
					showRewardAdDialog();
					break;
			}
		}
	};
	/**
	 * After a successful edit, the memo-date decorator is replaced rather than refreshed, because
	 * it is built from the memoDates list that was just reloaded. The grid and the credit count
	 * are then re-read from the database.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				loadMemoDates(); // 메모가 있는 날짜를 다시 로드합니다.
				materialCalendarView.removeDecorator(calendarTodayMemoDecorator);
				calendarTodayMemoDecorator = new CalendarTodayMemoDecorator(memoDates, getContext());
				materialCalendarView.addDecorator(calendarTodayMemoDecorator);
				loadMemosFromDatabase(year, dayOfYear);
				updateMemoCountDisplay();
			}
		}
	}
}
