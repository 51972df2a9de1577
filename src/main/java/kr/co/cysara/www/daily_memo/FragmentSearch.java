/*
 * Shows memos from the database in a grid, filtered by the search box and loaded ten at a time as
 * the user scrolls. onCreateView opens the database adapter, restores the column count from shared
 * preferences and runs an empty search. Typing, the clear button and a successful return with
 * request code 1 all lead to startNewSearch, which resets the paging state, shows the total match
 * count and loads the first page. loadNextPage appends each page to the single memoList the
 * adapter was built on and moves the offset forward, and the scroll listener calls it near the end
 * of the list. onDestroyView cancels any pending search and closes the database that onCreateView
 * opened.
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FragmentSearch extends Fragment {

    /**
     * The same preference file and key are read and written by FragmentSearch_bak, so both screens
     * share one stored column count.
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
     * The adapter is built on this instance and updateMemoList is always handed it back, so the
     * list is cleared and appended in place rather than replaced.
     */
    private List<Memo> memoList = new ArrayList<>();
    private TextView resultCountTextView;
    private int savedSpanCount = 2;
    private Handler debounceHandler;
    private Runnable searchRunnable;

    // 페이징 관련 변수
    private int currentOffset = 0;
    /**
     * Rows fetched per query; a page is requested once the last visible position is within
     * PREFETCH_BUFFER of the loaded size, e.g. with 10 loaded, reaching position 5 loads rows 10
     * to 19.
     */
    private static final int PAGE_SIZE = 10;
    private static final int PREFETCH_BUFFER = 5;
    private String currentQuery = "";
    private boolean isLoading = false;
    private boolean isLastPage = false;
    /**
     * Match count from countMemos for the current query, shown in place of the number loaded so
     * far.
     */
    private int totalCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 메인스레드에서 Handler 스케줄 가능하게 만듦
        debounceHandler = new Handler(Looper.getMainLooper());
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        etSearch = rootView.findViewById(R.id.et_search);
        btnClear = rootView.findViewById(R.id.btn_clear);
        resultCountTextView = rootView.findViewById(R.id.result_count_text_view); // TextView 초기화
        recyclerView = rootView.findViewById(R.id.re_memo_search_grid);
        btnToggle = rootView.findViewById(R.id.btn_toggle);

        // A new adapter is opened for each created view and closed in onDestroyView, so the
        // database is usable only between those two calls.
        dbAdapter = new DataBaseAdapter(getContext());
        dbAdapter.createDatabase();
        dbAdapter.open();

        // 저장된 SPAN_COUNT 값을 가져옵니다.
        savedSpanCount = getSavedSpanCount();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), savedSpanCount));

        memoSearchAdapter = new MemoSearchAdapter(memoList, this);
        recyclerView.setAdapter(memoSearchAdapter);
        resultCountTextView.setText("0");

        // X 버튼 클릭 리스너
        btnClear.setOnClickListener(v -> {
            etSearch.setText("");
            // setText above also fires the text watcher, which queues another empty search 500 ms
            // later; this call refreshes the list without waiting for it.
            startNewSearch("");
        });


        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the search still waiting and schedules a new one, so
                // typing "ab" quickly runs a single search for "ab" 500 ms after the last key.
                debounceHandler.removeCallbacks(searchRunnable);
                searchRunnable = () -> startNewSearch(s.toString());
                debounceHandler.postDelayed(searchRunnable, 500); // 500ms 지연
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // 스크롤 리스너 추가
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // 현재 레이아웃 매니저의 마지막으로 보이는 항목의 위치를 가져옵니다.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) return;
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // 로딩 중이 아니고, 마지막 페이지가 아니며, 스크롤이 마지막 항목에 가까우면 다음 페이지 로드
                if (!isLoading && !isLastPage && lastVisibleItemPosition >= memoList.size() - PREFETCH_BUFFER) {
                    loadNextPage();
                }
            }
        });


        btnToggle.setOnClickListener(v -> {
            // 단일 열과 두 열 모드를 전환하도록 스팬 카운트 변경
            if (savedSpanCount == 1) {
                savedSpanCount = 2;
                btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_2_24));
            } else {
                savedSpanCount = 1;
                btnToggle.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.baseline_filter_1_24));
            }

            // 새로운 스팬 카운트로 레이아웃 매니저를 설정
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(), savedSpanCount));

            // 스팬 카운트 변경 후 설정값을 저장
            saveSpanCount(savedSpanCount);


        });

        startNewSearch(""); // 초기 메모 로드

        return rootView;
    }

    /**
     * Resets paging for a query: the offset goes back to 0 and isLastPage is cleared before the
     * list empties, so the first loadNextPage reads from row 0. An empty query is passed unchanged
     * to countMemos and searchMemos.
     */
    public void startNewSearch(String query) {
        currentQuery = query;
        currentOffset = 0;
        isLastPage = false;
        memoList.clear(); // 새로운 쿼리에 대해 메모 리스트 초기화
        memoSearchAdapter.updateMemoList(memoList);
        // countMemos gives the full number of matches, so the label can show e.g. 23 while only
        // the first 10 are loaded.
        totalCount = dbAdapter.countMemos(query);
        resultCountTextView.setText(String.valueOf(totalCount));
        loadNextPage();
    }

    /**
     * 다음 페이지의 메모를 로드하는 메서드
     */
    private void loadNextPage() {
        // 로딩 중임을 표시
        isLoading = true;
        // 다음 페이지의 메모를 DB에서 검색
        List<Memo> newMemos = dbAdapter.searchMemos(currentQuery, PAGE_SIZE, currentOffset);
        // 더 이상 로드할 메모가 없으면 마지막 페이지로 설정
        if (newMemos.isEmpty()) {
            // Only an empty page marks the end, so a query with 23 matches fetches 10, 10 and 3
            // rows, then makes one more query at offset 23 before stopping.
            isLastPage = true;
        } else {
            // 기존 메모 리스트에 새로운 메모 추가
            memoList.addAll(newMemos);
            // 어댑터에 변경 사항 반영
            memoSearchAdapter.updateMemoList(memoList);
            // 현재 오프셋을 업데이트
            currentOffset += newMemos.size();
        }
        // 로딩 완료 표시
        isLoading = false;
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful result for request code 1 the current query runs again from the first
        // page, so the list and the count are rebuilt from the database.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            startNewSearch(currentQuery);
        }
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
}
