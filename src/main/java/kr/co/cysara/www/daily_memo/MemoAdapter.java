/*
 * Binds a list of Memo objects to RecyclerView rows showing the date, a pin toggle and a WebView
 * that renders the memo through the bundled display.html page. The constructor opens a
 * DataBaseAdapter that rows use both to fetch content a Memo lacks and to save pin changes.
 * Tapping a row starts MemoViewActivity for result from the host fragment with the memo's key.
 * Toggling a pin writes the new remark and asks the host fragment to refresh the list. The holder
 * also carries helpers that cut "ops"-array JSON down to its first image and shrink that image.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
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

public class MemoAdapter extends RecyclerView.Adapter<MemoAdapter.MemoViewHolder> {
    private List<Memo> memoList;
    private Fragment fragment;
    DataBaseAdapter dbAdapter;

    /**
     * The fragment must already be attached, because its context opens the database; the list is
     * kept by reference.
     */
    public MemoAdapter(List<Memo> memoList, Fragment fragment) {
        this.memoList = memoList;
        this.fragment = fragment;
        dbAdapter = new DataBaseAdapter(fragment.getContext());
        dbAdapter.createDatabase();
        dbAdapter.open();
    }

    /**
     * Swaps the backing list and redraws every row, with no per-item change information.
     */
    public void updateMemoList(List<Memo> newMemoList) {
        this.memoList = newMemoList;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MemoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.memo_item2, parent, false);
        return new MemoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MemoViewHolder holder, int position) {
        Memo memo = memoList.get(position);
        holder.bind(memo);
        Log.d("Memo Adapter", "Memo: " + memo.getYear() + memo.getDayOfYear() + memo.getSeq());
    }
    /**
     * Converts dp to pixels with the host fragment's display metrics, so 8 dp at density 3 gives
     * 24 px.
     */
    private int convertDpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, fragment.getResources().getDisplayMetrics());
    }

    @Override
    public int getItemCount() {
        return memoList.size();
    }

    class MemoViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        ImageButton btnPin;
        TextView memoDate;
        WebView webView;

        public MemoViewHolder(@NonNull View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearlayout_toolbar);
            btnPin = itemView.findViewById(R.id.btn_pin);
            memoDate = itemView.findViewById(R.id.memo_date);
            webView = itemView.findViewById(R.id.memo_webview);
            WebSettings webSettings = webView.getSettings();
            // JavaScript is needed because content reaches the page through a script call; pinch
            // zoom works without on-screen controls.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDisplayZoomControls(false);
            webSettings.setSupportZoom(true);
            webView.setWebChromeClient(new WebChromeClient());
        }

        /**
         * Rows are recycled, so each bind resets the date, reloads the page and replaces the click
         * handlers for the new memo.
         */
        public void bind(Memo memo) {
            memoDate.setText(memo.getFormattedDate());
            memoDate.setTextColor(itemView.getContext().getResources().getColor(R.color.textCommonColor));


            webView.loadUrl("about:blank");
            webView.loadUrl("file:///android_asset/display.html");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {

                    String content;
                    // A memo with null or empty content is loaded from the database by its
                    // four-part key.
                    if (memo.getContent() == null || memo.getContent().isEmpty()) {
                        content=dbAdapter.loadContent(memo.getUserId(), memo.getYear(), memo.getDayOfYear(), memo.getSeq());
                    } else {
                        content=memo.getContent();
                    }

                    // The content goes as-is between the call's parentheses, so the stored text
                    // must be a valid JavaScript expression such as a JSON literal.
                    webView.evaluateJavascript("javascript:setEditorContent("+content+")", null);
                }
            });

            // 초기 버튼 아이콘 설정
            updatePinButtonDrawable(memo.getRemark());
            // The position is read at click time, not bind time, so the handler follows the row if
            // items move.
            linearLayout.setOnClickListener(view -> onLinearLayoutClick(getAdapterPosition()));
            btnPin.setOnClickListener(view -> onButtonPinClick(getAdapterPosition()));

        }

        /**
         * Remark "X" marks a pinned memo and shows the filled pin; any other value shows the
         * outline.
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
            fragment.startActivityForResult(intent, 1);
        }

        /**
         * Flips the remark between "X" and empty text, saves it, reloads the host's list and
         * updates the icon at once.
         */
        private void onButtonPinClick(int position) {
            if (position == RecyclerView.NO_POSITION) return;
            Memo memo = memoList.get(position);
            String newRemark = memo.getRemark().equals("X") ? "" : "X";
            dbAdapter.updateMemoRemark(memo, newRemark);

            // 메모 목록을 다시 로드
            reloadMemos();
            updatePinButtonDrawable(newRemark);
        }

        /**
         * Home reloads its memos and search restarts with an empty query; any other host is left
         * as is.
         */
        private void reloadMemos() {
            if (fragment instanceof FragmentHome) {
                ((FragmentHome) fragment).reloadMemos();
            } else if (fragment instanceof FragmentSearch) {
                ((FragmentSearch) fragment).startNewSearch("");
            }
        }

        /**
         * Escapes the content, parses it as a JSON object and copies its "ops" entries up to and
         * including the first image insert, whose image becomes a downscaled JPEG. A newline
         * insert is placed in front when that image is the first op. For example, [text, image,
         * text] gives {"ops":[text, resized image]}. With no image the escaped string is returned
         * whole, and any exception returns the original content.
         */
        private String getLimitedContent(String content) {
            try {
                String cleanedContent = cleanJsonString(content);
                Log.d("getLimitedContent", "Cleaned Content: " + cleanedContent);

                JSONObject jsonContent = new JSONObject(cleanedContent);
                JSONArray opsArray = jsonContent.getJSONArray("ops");
                JSONArray limitedOpsArray = new JSONArray();
                for (int i = 0; i < opsArray.length(); i++) {
                    JSONObject op = opsArray.getJSONObject(i);
                    if (i == 0 && op.has("insert") && op.get("insert") instanceof JSONObject && op.getJSONObject("insert").has("image")) {
                        JSONObject blankTextOp = new JSONObject();
                        blankTextOp.put("insert", "\n"); // 빈 줄 추가
                        limitedOpsArray.put(blankTextOp);
                    }
                    if (op.has("insert") && op.get("insert") instanceof JSONObject && op.getJSONObject("insert").has("image")) {
                        String imageData = op.getJSONObject("insert").getString("image");
                        String resizedImageData = resizeBase64Image(imageData);
                        op.getJSONObject("insert").put("image", resizedImageData); // 이미지 크기를 조정한 데이터로 교체
                        limitedOpsArray.put(op);
                        JSONObject result = new JSONObject();
                        result.put("ops", limitedOpsArray);
                        String resultString = result.toString();
                        Log.d("getLimitedContent", "Limited Content: " + resultString);
                        return resultString; // 첫 번째 이미지를 포함하고 그 이후 데이터를 제외한 JSON 반환
                    }
                    limitedOpsArray.put(op);
                }
                Log.d("getLimitedContent", "No image found, returning full content");
                return cleanedContent; // 이미지가 없는 경우 정리된 전체 content 반환
            } catch (Exception e) {
                e.printStackTrace();
                return content; // 예외 발생 시 원본 content 반환
            }
        }


        /**
         * Decodes the base64 after the first comma, which drops a data-URL prefix; with no comma,
         * indexOf gives -1 and the whole string is decoded. The output is always a single-line
         * JPEG data URL at quality 80. If decoding fails and the bitmap is null, the thrown
         * exception returns the input unchanged.
         */
        private String resizeBase64Image(String imageData) {
            try {
                byte[] decodeString = Base64.decode(imageData.substring(imageData.indexOf(",") + 1), Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.length);
                int targetWidth = decodedBitmap.getWidth();
                int targetHeight = decodedBitmap.getHeight();

                // Shrink the longer side to 300px, keeping the aspect ratio
                if (targetWidth > targetHeight) {
                    if (targetWidth > 300) {
                        targetHeight = targetHeight * 300 / targetWidth;
                        targetWidth = 300;
                    }
                } else if (targetHeight > 300) {
                    targetWidth = targetWidth * 300 / targetHeight;
                    targetHeight = 300;
                }

                Bitmap resizedBitmap = Bitmap.createScaledBitmap(decodedBitmap, targetWidth, targetHeight, true);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                byte[] resizedImageBytes = stream.toByteArray();

                return "data:image/jpeg;base64," + Base64.encodeToString(resizedImageBytes, Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
                return imageData; // Return original image data if resizing fails
            }
        }

        /**
         * Backslashes are escaped first so the ones added by later replacements are not doubled.
         * Then quotes, apostrophes, newlines and carriage returns are escaped, and one double
         * quote is removed from each end if present.
         */
        private String cleanJsonString(String content) {
            String cleanedContent = content.replace("\\", "\\\\")
                    .replace("\"", "\\\"")
                    .replace("'", "\\'")
                    .replace("\n", "\\n")
                    .replace("\r", "\\r");
            if (cleanedContent.startsWith("\"")) {
                cleanedContent = cleanedContent.substring(1);
            }
            if (cleanedContent.endsWith("\"")) {
                cleanedContent = cleanedContent.substring(0, cleanedContent.length() - 1);
            }
            return cleanedContent;
        }

    }
}
