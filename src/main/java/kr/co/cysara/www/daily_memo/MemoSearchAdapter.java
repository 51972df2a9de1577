/*
 * Feeds a RecyclerView of memo cards for the home and search fragments, and each card renders its
 * memo inside a WebView page taken from the app assets. The adapter opens its own database
 * connection when it is built and reads the grid column count from the "GridPrefs" preferences,
 * which picks both the row layout and the card height. Binding loads the asset page and, once the
 * page finishes, passes the memo content to the page's setEditorContent script, fetching the
 * content from the database when the memo carries none. Taps open MemoViewActivity through the
 * owning fragment, and the pin button flips the memo's remark in the database and asks the
 * fragment to reload its list.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemoSearchAdapter extends RecyclerView.Adapter<MemoSearchAdapter.MemoViewHolder> {
    /**
     * updateMemoList replaces this list wholesale; click handlers index into it with adapter
     * positions, so it must match what the RecyclerView last laid out.
     */
    private List<Memo> memoList;
    /**
     * Owning fragment: it supplies the context, resources and startActivityForResult, and it is
     * asked to reload after a pin toggle.
     */
    private Fragment fragment;
    /**
     * Read once in the constructor and used only to choose the row layout; onBindViewHolder reads
     * the preference again for the height.
     */
    private int spanCount = 1; // 기본값 설정
    /**
     * Opened in the constructor and shared by every holder, both for content lookups and for
     * remark updates.
     */
    DataBaseAdapter dbAdapter;

    public MemoSearchAdapter(List<Memo> memoList, Fragment fragment) {
        this.memoList = memoList;
        this.fragment = fragment;
        this.dbAdapter = new DataBaseAdapter(fragment.getContext());
        this.dbAdapter.createDatabase();
        this.dbAdapter.open();
        // getContext() is dereferenced here, so the adapter has to be built while the fragment is
        // attached.
        SharedPreferences sharedPreferences = fragment.getContext().getSharedPreferences("GridPrefs", Context.MODE_PRIVATE);
        this.spanCount = sharedPreferences.getInt("spanCount", 1); // 기본값 1
    }

    public void updateMemoList(List<Memo> newMemoList) {
        // Keeps the caller's list reference and calls notifyDataSetChanged, so every visible row
        // rebinds and every card reloads its WebView.
        this.memoList = newMemoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // The layout depends on the span count captured at construction, and any value other than
        // 1 uses memo_item_2, so a later preference change only picks a new layout once a new
        // adapter is built.
        if (spanCount == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_item, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_item_2, parent, false);
        }
        return new MemoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemoViewHolder holder, int position) {
        Memo memo = memoList.get(position);
        holder.bind(memo);

        // This local shadows the field and rereads the preference on every bind, so the card
        // height follows the current setting even though the layout choice does not.
        int spanCount = fragment.getContext().getSharedPreferences("GridPrefs", Context.MODE_PRIVATE).getInt("spanCount", 1);
        int heightInDp;
        // Column counts 1, 2 and 4 each get their own height; any other count, such as 3, falls to
        // 240dp.
        switch (spanCount) {
            case 1:
                heightInDp = 290; // 290dp로 설정
                break;
            case 2:
                heightInDp = 240; // 240dp로 설정
                break;
            case 4:
                heightInDp = 140; // 140dp로 설정
                break;
            default:
                heightInDp = 240; // 기본값
                break;
        }

        // dp 단위를 px 단위로 변환
        int heightInPx = convertDpToPx(heightInDp);

        // 레이아웃 파라미터 설정
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        // Overwrites the inflated height; getLayoutParams() is set here because inflate with a
        // parent generates params even when it does not attach the view.
        params.height = heightInPx;
        holder.itemView.setLayoutParams(params);
        Log.d("Memo Adapter", "Memo: "+memo.getYear()+memo.getDayOfYear()+memo.getSeq());
    }

    // dp를 px로 변환하는 메소드
    private int convertDpToPx(int dp) {
        // Scales by display density and truncates toward zero: 140dp at density 2.75 gives 385px,
        // and 240dp at density 1.5 gives 360px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, fragment.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    /**
     * Holds one card's views; the WebView is configured once here, while bind swaps in the content
     * and listeners for each memo.
     */
    class MemoViewHolder extends RecyclerView.ViewHolder {
        TextView memoDate;
        WebView webView;
        LinearLayout linearLayout;
        ImageButton btnPin;
        ImageButton btnEdit;
        private GestureDetector gestureDetector;

        public MemoViewHolder(View itemView) {
            super(itemView);
            btnPin = itemView.findViewById(R.id.btn_pin);
            btnEdit = itemView.findViewById(R.id.btn_edit);
            memoDate = itemView.findViewById(R.id.memo_date);
            webView = itemView.findViewById(R.id.memo_webview);

            // Single taps are recognised through this detector, which the WebView touch listener
            // feeds, and a tap opens the memo viewer for the row.
            gestureDetector = new GestureDetector(itemView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // getAdapterPosition is read at tap time, so a holder that has been reused for
                    // another row opens the right memo.
                    onLinearLayoutClick(getAdapterPosition());
                    return true;
                }
            });

            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);

            // Enable pinch-to-zoom
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false); // Hide zoom controls
            webSettings.setSupportZoom(true);

            // Add a WebChromeClient to handle JavaScript alerts and enable touch events
            webView.setWebChromeClient(new WebChromeClient());

            // Enable touch events
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every event reaches the detector first, so taps are seen even though the
                    // WebView also receives them.
                    gestureDetector.onTouchEvent(event);
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                        // Down and up clear the request, so each new gesture starts with the
                        // RecyclerView free to intercept; moves then set it again.
                        case MotionEvent.ACTION_UP:
                            // Allow the WebView to handle touch events
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Prevent the parent from intercepting touch events during a move
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                            break;
                    }
                    return false; // Return false to let the WebView handle the touch event
                }
            });

        }

        /**
         * Runs on every bind of a recycled holder, which is why the page load and every listener
         * are reset here rather than in the constructor.
         */
        public void bind(final Memo memo) {
            memoDate.setText(memo.getFormattedDate());
            memoDate.setTextColor(itemView.getContext().getResources().getColor(R.color.textCommonColor)); // 텍스트 색상을 설정합니다.
            webView.loadUrl("about:blank");
            String displayFilePath = "file:///android_asset/display_search.html";
            webView.loadUrl(displayFilePath);

            // Replaced on every bind, so the callback captures this bind's memo rather than one
            // from an earlier row.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    String content = memo.getContent();
                    // Memos with null or empty inline content are read from the database by their
                    // four-part key.
                    if (content == null || content.isEmpty()) {
                        // 새로운 데이터 스키마를 사용하여 데이터 로드
                        content = dbAdapter.loadContent(memo.getUserId(), memo.getYear(), memo.getDayOfYear(), memo.getSeq());
                    }
                    // The content string is spliced into the script unchanged, so it must already
                    // be a valid JavaScript expression, such as a JSON object or a quoted string.
                    webView.evaluateJavascript("javascript:setEditorContent(" + content + ")", null);
                }
            });

            updatePinButtonDrawable(memo.getRemark());

            // Listeners are reassigned on each bind and look up the position when clicked, not
            // when bound.
            webView.setOnClickListener(v -> onLinearLayoutClick(getAdapterPosition()));

            btnPin.setOnClickListener(v -> onButtonPinClick(getAdapterPosition()));

            btnEdit.setOnClickListener(v -> onButtonEditClick(getAdapterPosition()));
        }

        /**
         * A remark of "X" marks a pinned memo and shows the filled pin; any other value shows the
         * outline. The remark must be non-null.
         */
        private void updatePinButtonDrawable(String remark) {
            if (remark.equals("X")) {
                btnPin.setImageResource(R.drawable.baseline_push_pin_24);
            } else {
                btnPin.setImageResource(R.drawable.baseline_push_pin_outline_24);
            }
        }

        private void onLinearLayoutClick(int position) {
            // A row tapped after the list changed and before the next layout has no position.
            if (position == RecyclerView.NO_POSITION) return;
            Memo memo = memoList.get(position);
            Intent intent = new Intent(fragment.getActivity(), MemoViewActivity.class);
            intent.putExtra("userID", memo.getUserId());
            intent.putExtra("year", memo.getYear());
            intent.putExtra("dayOfYear", memo.getDayOfYear());
            intent.putExtra("seq", memo.getSeq());
            // Request code 1 lets the fragment recognise the viewer's result; onButtonEditClick
            // starts the same screen in the same way.
            fragment.startActivityForResult(intent, 1); // 요청 코드 1
        }

        private void onButtonPinClick(int position) {
            if (position == RecyclerView.NO_POSITION) return;
            Memo memo = memoList.get(position);
            String remark = memo.getRemark();
            // Toggle: "X" becomes the empty string, and any other value, including an empty
            // remark, becomes "X".
            remark = remark.equals("X") ? "" : "X";

            // The write happens before reloadMemos so the fragment's fresh query sees the new
            // remark; the icon is also set directly on this holder.
            dbAdapter.updateMemoRemark(memo, remark);
            reloadMemos();
            updatePinButtonDrawable(remark);
        }

        private void onButtonEditClick(int position) {
            if (position == RecyclerView.NO_POSITION) return;
            Memo memo = memoList.get(position);
            Intent intent = new Intent(fragment.getActivity(), MemoViewActivity.class);
            intent.putExtra("userID", memo.getUserId());
            intent.putExtra("year", memo.getYear());
            intent.putExtra("dayOfYear", memo.getDayOfYear());
            intent.putExtra("seq", memo.getSeq());
            fragment.startActivityForResult(intent, 1); // 요청 코드 1
        }

        private void reloadMemos() {
            // Home reloads its list and search restarts with an empty query; any other host
            // fragment gets no refresh.
            if (fragment instanceof FragmentHome) {
                ((FragmentHome) fragment).reloadMemos();
            } else if (fragment instanceof FragmentSearch) {
                ((FragmentSearch) fragment).startNewSearch("");
            }
        }

        /**
         * Builds a preview: copies the "ops" entries in order, up to and including the first image
         * insert, whose data is downscaled, and drops everything after it. With no image, the
         * escaped string is returned whole, and any exception returns the input unchanged.
         */
        private String getLimitedContent(String content) {
            try {
                // 전체 내용을 정리하여 줄바꿈 문자를 유지합니다.
                String cleanedContent = cleanJsonString(content);
                Log.d("getLimitedContent", "Cleaned Content: " + cleanedContent);
                JSONObject jsonObject = new JSONObject(cleanedContent);
                JSONArray opsArray = jsonObject.getJSONArray("ops");

                JSONArray limitedOpsArray = new JSONArray();
                for (int i = 0; i < opsArray.length(); i++) {
                    JSONObject op = opsArray.getJSONObject(i);
                    // When the very first op is an image, a newline insert is placed ahead of it,
                    // so the preview starts with an empty line before the picture.
                    if (i == 0 && op.has("insert") && op.get("insert") instanceof JSONObject && op.getJSONObject("insert").has("image")) {
                        JSONObject newLineOp = new JSONObject();
                        newLineOp.put("insert", "\n");
                        limitedOpsArray.put(newLineOp);
                    }
                    if (op.has("insert") && op.get("insert") instanceof JSONObject && op.getJSONObject("insert").has("image")) {
                        String base64Image = op.getJSONObject("insert").getString("image");
                        String resizedImage = resizeBase64Image(base64Image);
                        // The op object is modified in place, so the entry in opsArray changes
                        // too.
                        op.getJSONObject("insert").put("image", resizedImage); // 축소된 이미지로 교체
                        limitedOpsArray.put(op);
                        // 첫 번째 이미지까지만 포함하여 반환
                        JSONObject limitedContentObject = new JSONObject();
                        limitedContentObject.put("ops", limitedOpsArray);
                        String limitedContent = limitedContentObject.toString();
                        Log.d("getLimitedContent", "Limited Content: " + limitedContent);
                        return limitedContent;
                    }
                    limitedOpsArray.put(op);
                }
                Log.d("getLimitedContent", "No image found, returning full content");
                // This is the escaped string, not limitedOpsArray, which is dropped on this path.
                return cleanedContent; // 이미지가 없는 경우 정리된 전체 내용을 반환
            } catch (Exception e) {
                e.printStackTrace();
                return content; // 오류 발생 시 원본 내용을 반환
            }
        }

        private String resizeBase64Image(String base64Image) {
            try {
                // Drops a data-URL header up to the first comma; with no comma, indexOf returns -1
                // and the whole string is decoded.
                String base64Data = base64Image.substring(base64Image.indexOf(",") + 1);
                byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
                // decodeByteArray returns null for undecodable bytes; the getWidth call below then
                // throws into the catch, which returns the input.
                Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                // Resize the image
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                // The longest side is capped at 300px and the aspect ratio is kept: 1200x800 gives
                // height 800*300/1200 = 200 and width 300, and 500x1000 gives 150x300. Integer
                // division truncates, square images take the height branch, and images already
                // within 300 keep their size.
                if (width > height) {
                    if (width > 300) {
                        height = height * 300 / width;
                        width = 300;
                    }
                } else {
                    if (height > 300) {
                        width = width * 300 / height;
                        height = 300;
                    }
                }
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

                // Convert resized bitmap to base64 string
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Always re-encoded as JPEG at quality 80, so the returned data URL says
                // image/jpeg whatever the source format was.
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // NO_WRAP omits the line breaks that DEFAULT inserts every 76 characters, keeping
                // the data URL on one line.
                return "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                return base64Image; // 오류 발생 시 원본 이미지를 반환
            }
        }


        private String cleanJsonString(String content) {
            // Backslashes are doubled first so that the escapes added by the following
            // replacements are not doubled again: a"b becomes a\"b, not a\\\"b.
            content = content.replace("\\", "\\\\");
            content = content.replace("\"", "\\\"");
            content = content.replace("'", "\\'");
            content = content.replace("\n", "\\n");
            content = content.replace("\r", "\\r");

            if (content.startsWith("\"")) {
                content = content.substring(1);
            }
            if (content.endsWith("\"")) {
                content = content.substring(0, content.length() - 1);
            }
            return content;
        }
    }
}
