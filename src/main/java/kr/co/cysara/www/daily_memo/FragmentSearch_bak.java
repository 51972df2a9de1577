/*
 * Shows memos in a grid filtered by a search box, filling the list in two ways: an unpaged search
 * that returns every match and a paged search that loads one page of ten. onCreateView loads all
 * memos unpaged. The clear button and debounced typing go through startNewSearch and loadNextPage,
 * which share the offset and query fields, while onActivityResult and reloadMemos use the unpaged
 * search. View creation and the column toggle both use the span count kept in shared preferences,
 * and the toggle rebuilds the adapter over memoList. onDestroyView cancels a pending search and
 * closes the database.
 */
package kr.co.cysara.www.daily_memo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearch_bak extends Fragment {

    private TextView resultCountTextView;
    /**
     * The same preference file and key are used by FragmentSearch, so both screens share one
     * stored column count.
     */
    private static final String PREFS_NAME = "GridPrefs";
    private static final String SPAN_COUNT_KEY = "spanCount";
    private DataBaseAdapter dbAdapter;
    private RecyclerView recyclerView;
    private MemoSearchAdapter memoSearchAdapter;
    private EditText etSearch;
    private ImageButton btnClear;
    private ImageButton btnToggle;
    View rootView;
    /**
     * Starts empty but is replaced by the unpaged result in onCreateView and searchMemos, so a
     * later clear() empties whichever list the database returned last.
     */
    private List<Memo> memoList = new ArrayList<>();
    int savedSpanCount  = 2;

    // 디바운스 관련 변수 추가
    private Handler debounceHandler;
    private Runnable searchRunnable;
    private static final long DEBOUNCE_DELAY = 500; // 500ms 디바운스 지연 시간

    /**
     * Paging state used only by startNewSearch and loadNextPage; the unpaged loads in onCreateView
     * and searchMemos leave it untouched.
     */
    private int currentOffset = 0;
    private static final int PAGE_SIZE = 10;
    private static final int PREFETCH_BUFFER = 5;
    private String currentQuery = "";
    private boolean isLoading = false;
    private boolean isLastPage = false;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 디바운스를 위한 핸들러 초기화
        debounceHandler = new Handler(Looper.getMainLooper());
    }

    @SuppressLint("MissingInflatedId")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        etSearch = rootView.findViewById(R.id.et_search);
        btnClear = rootView.findViewById(R.id.btn_clear);
        resultCountTextView = rootView.findViewById(R.id.result_count_text_view); // TextView 초기화
        recyclerView = rootView.findViewById(R.id.re_memo_search_grid);
        btnToggle = rootView.findViewById(R.id.btn_toggle);

        // A new adapter is opened for each created view and closed in onDestroyView, so queries
        // work only between those two calls.
        dbAdapter = new DataBaseAdapter(getContext());
        dbAdapter.createDatabase();
        dbAdapter.open();

        // 저장된 SPAN_COUNT 값을 가져옵니다.
        savedSpanCount = getSavedSpanCount();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), savedSpanCount));
        // Only 1, 2 and 4 have matching icons; any other stored value keeps its column count but
        // shows the two-column icon, e.g. a stored 3 lays out three columns under the 2 icon.
        if (savedSpanCount == 1) {
            btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_1_24));
        } else if (savedSpanCount == 2) {
            btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_2_24));
        } else if (savedSpanCount == 4) {
            btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_4_24));
        } else {
            btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_2_24));
        }

        // Loads every memo in one call rather than a first page, so the count below is the full
        // total.
        memoList = dbAdapter.searchMemos(""); // 전체 메모를 가져오기

        memoSearchAdapter = new MemoSearchAdapter(memoList, this);
        recyclerView.setAdapter(memoSearchAdapter);

        // Update the result count
        resultCountTextView.setText("" + memoList.size());

        // X 버튼 클릭 리스너
        btnClear.setOnClickListener(v -> {
            etSearch.setText("");
            // setText above also fires the watcher, which queues a second empty search 500 ms
            // after this one.
            startNewSearch("");
        });

        // 검색바 입력 리스너
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // 기존에 스케줄된 디바운스 작업 취소
                debounceHandler.removeCallbacks(searchRunnable);
                // 새로운 디바운스 작업 스케줄링
                searchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startNewSearch(s.toString());
                    }
                };
                debounceHandler.postDelayed(searchRunnable, DEBOUNCE_DELAY);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // 토글버튼 리스너
        btnToggle.setOnClickListener(v -> {
            // Switches between one and two columns: 1 goes to 2, 2 and 4 go to 1, and any other
            // value goes to 2, so a stored 4 becomes 1 on the first press.
            if (savedSpanCount == 1) {
                savedSpanCount = 2;
                btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_2_24));
            } else if (savedSpanCount == 2) {
                savedSpanCount = 1;
                btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_1_24));
            } else if (savedSpanCount == 4) {
                savedSpanCount = 1;
                btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_1_24));
            } else {
                savedSpanCount = 2;
                btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_2_24));
            }

            // 새로운 스팬 카운트로 레이아웃 매니저를 설정
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), savedSpanCount));

            // 스팬 카운트 변경 후 설정값을 저장
            saveSpanCount(savedSpanCount);

            // MemoSearchAdapter를 스팬 카운트가 변경된 후에 다시 설정하여 화면을 새로 그리게 합니다.
            memoSearchAdapter = new MemoSearchAdapter(memoList, this);
            recyclerView.setAdapter(memoSearchAdapter);
        });

        return rootView;
    }

    /**
     * Clears memoList in place, so when it holds the list from an unpaged search that list is
     * emptied too; the count reads 0 until loadNextPage sets the loaded size.
     */
    private void startNewSearch(String query) {
        currentQuery = query;
        currentOffset = 0;
        isLastPage = false;
        memoList.clear();
        memoSearchAdapter.updateMemoList(memoList);
        resultCountTextView.setText("0");
        loadNextPage(); // 첫 페이지 로드
    }

    /**
     * Nothing in this class calls this except startNewSearch, so each new search shows only its
     * first page of at most 10 memos.
     */
    private void loadNextPage() {
        isLoading = true;
        List<Memo> newMemos = dbAdapter.searchMemos(currentQuery, PAGE_SIZE, currentOffset);
        if (newMemos.isEmpty()) {
            isLastPage = true;
        } else {
            memoList.addAll(newMemos);
            memoSearchAdapter.updateMemoList(memoList);
            currentOffset += newMemos.size();
            // Shows how many rows are loaded, not the total number of matches.
            resultCountTextView.setText(String.valueOf(memoList.size()));
        }
        isLoading = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A search still waiting for its delay would run on the database closed here.
        debounceHandler.removeCallbacks(searchRunnable);
        dbAdapter.close();
        recyclerView.setAdapter(null);
        memoList.clear(); // 메모리 소모 없애기 위해
    }

    private void saveSpanCount(int spanCount) {
        // getActivity() must not be null here, so this works only while the fragment is attached;
        // apply() writes the value to disk in the background.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(SPAN_COUNT_KEY, spanCount);
        editor.apply();
    }

    // 저장된 SPAN_COUNT 값을 가져오는 메서드
    private int getSavedSpanCount() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SPAN_COUNT_KEY, 2); // 기본값은 2로 설정
    }

    /**
     * This gives the adapter a new list from the unpaged search, and memoList becomes that list so
     * that a new adapter from the column toggle shows it too. The paging state stays as it was.
     */
    private void searchMemos(String query) {
        List<Memo> searchedMemos = dbAdapter.searchMemos(query);
        memoList = searchedMemos;
        memoSearchAdapter.updateMemoList(searchedMemos);
        // Update the result count
        resultCountTextView.setText("" + searchedMemos.size());
    }

    /**
     * Runs the unpaged search for the box's current text and hands the result only to the adapter;
     * memoList and the count label keep their old values, so a later toggle's new adapter shows
     * the older memoList.
     */
    public void reloadMemos() {
        // Reload memos based on the current search query
        String query = etSearch.getText().toString();
        List<Memo> searchedMemos = dbAdapter.searchMemos(query);
        memoSearchAdapter.updateMemoList(searchedMemos);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Uses the unpaged search, so after a successful return for request code 1 the full match
        // list and its count replace any paged results.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String query = etSearch.getText().toString();
            searchMemos(query);
        }
    }
}
