/*
 * Hosts a rich-text memo editor in a WebView and stores one memo per key of userId, year,
 * dayOfYear and seq through DataBaseAdapter. The page is loaded first; only when it finishes is
 * the stored content pushed into it, and saves pull the content back out with getEditorContent.
 * Images from the camera or the gallery go through a UCrop step and are then embedded as base64,
 * read as text by ML Kit, or both. Gallery picks with several images are queued and cropped one
 * after another. When the activity pauses or Back is pressed, text and image OCR are gathered on a
 * worker thread into search metadata. A draggable button group keeps its position in preferences,
 * and a banner ad is shown unless a purchase flag is set.
 */
package kr.co.cysara.www.daily_memo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.mlkit.vision.text.korean.KoreanTextRecognizerOptions;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;
import org.json.JSONTokener;

public class MemoEditor extends AppCompatActivity {
    /**
     * Request codes come in three families: crop (100x), camera (200x) and gallery (300x). The
     * last digit picks the action: 1 inserts the image, 2 runs OCR only, and 3 does both.
     * onActivityResult maps a camera or gallery code to the crop code with the same last digit.
     */
    private static final int REQUEST_INSERT_CROP = 1001;
    private static final int REQUEST_OCR_CROP = 1002;
    private static final int REQUEST_BOTH_CROP = 1003;
    private static final int REQUEST_GALLERY_INSERT = 3001;
    private static final int REQUEST_GALLERY_OCR = 3002;
    private static final int REQUEST_CAMERA_INSERT = 2001;
    private static final int REQUEST_CAMERA_OCR = 2002;
    private static final int REQUEST_GALLERY_BOTH = 3003;
    private static final int REQUEST_CAMERA_BOTH = 2003;
    /**
     * Raw screen coordinates taken at ACTION_DOWN. ACTION_MOVE measures the drag distance from
     * them against the 10-pixel threshold.
     */
    private float startX, startY;
    private static final String PREFS_NAME = "FAB_Prefs";
    private static final String FAB_X_KEY = "FAB_X";
    private static final String FAB_Y_KEY = "FAB_Y";
    private FrameLayout fabGroup;
    /**
     * Each FAB click listener checks this flag so that releasing a drag does not also fire the
     * button's action. It is reset on every ACTION_DOWN.
     */
    private boolean isMoving = false; // 드래그 여부를 판단하는 변수
    /**
     * Holds the camera output Uri set in openCamera. It is the fallback result when the camera
     * returns no Uri in its Intent.
     */
    private Uri tempUri;

    private int userId = 1; // Sample userId
    private int year;
    private int dayOfYear;
    /**
     * Can be replaced in saveContent by getNextSeq when no row exists yet for this key. Later
     * saves then find and update that new row.
     */
    private int seq;
    private static final String MEMO_PREFS_NAME = "MemoPrefs";
    private static final String MEMO_COUNT_KEY = "MemoCount";
    private WebView webView;
    private boolean isContentChanged = false; // 내용 변경 여부를 확인하는 변수

     /**
      * Holds multi-selected gallery images waiting to be cropped. Each crop is a separate activity
      * result, so they are processed one at a time in selection order.
      */
     private Queue<ImageAction> imageQueue = new LinkedList<>();
    SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate from the "purchased" flag in AppPrefs. When true, no banner is created
     * and memo credit is not decremented.
     */
    Boolean purchaseStatus;

    DataBaseAdapter dbAdapter;
   
    //배너광고 관련 변수
    FrameLayout adContainerView;
    AdView adView;
    /**
     * Display density, used to turn the ad's dp height into pixels for the container.
     */
    float density;
    Context mContext;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_editor);
        mContext = this;
        
        fabGroup = findViewById(R.id.fab_group);
        fabGroup.setOnTouchListener(onTouchListener); // OnTouchListener 설정
       
        dbAdapter = new DataBaseAdapter(this);
        // The database is created and opened here, before anything in this activity reads or
        // writes memos.
        dbAdapter.createDatabase();  // 데이터베이스 생성 메서드 호출
        dbAdapter.open();

        // 인텐트로부터 연, 일수, 순서 데이터 가져오기
        Intent intent = getIntent();
        // When an extra is missing, the key falls back to today's year and day of year and to seq
        // 1.
        if (intent != null) {
            year = intent.getIntExtra("year", Calendar.getInstance().get(Calendar.YEAR));
            dayOfYear = intent.getIntExtra("dayOfYear", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
            seq = intent.getIntExtra("seq", 1);
        }

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // 페이지 로딩이 완료된 후 저장된 내용 로드
                loadContent(() -> {
                    // Focus and the keyboard request are posted, so they run on the UI thread
                    // after the content callback returns.
                    webView.post(() -> {
                        webView.evaluateJavascript("javascript:focusEditor()", null);
                        webView.requestFocus(); // WebView에 포커스 요청
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT); // 키보드 표시 요청
                    });
                });
            }
        });
        webView.loadUrl("file:///android_asset/editor.html");
        // Page scripts reach WebAppInterface under the name "AndroidInterface".
        webView.addJavascriptInterface(new WebAppInterface(), "AndroidInterface");
       
       //패스트 엑션버튼 OnClickListener설정 
        FloatingActionButton fabImage = findViewById(R.id.fab_image);
        // Each of the four buttons ignores its click when the touch that produced it was a drag.
        fabImage.setOnClickListener(view -> {
            if (!isMoving) {
                showImageOptionsDialog();
            }
        });

        FloatingActionButton fabOcr = findViewById(R.id.fab_ocr);
        fabOcr.setOnClickListener(view -> {
            if (!isMoving) {
                showOcrOptionsDialog();
            }
        });

        FloatingActionButton fabImageText = findViewById(R.id.fab_image_text);
        fabImageText.setOnClickListener(view -> {
            if (!isMoving) {
                showImageOcrOptionsDialog();
            }
        });

        FloatingActionButton fabSave = findViewById(R.id.fab_save);
        fabSave.setOnClickListener(view -> {
            if (!isMoving) {
                saveContent();
            }
        });

        // 각 버튼에 OnTouchListener 설정
        fabImage.setOnTouchListener(onButtonTouchListener);
        fabOcr.setOnTouchListener(onButtonTouchListener);
        fabImageText.setOnTouchListener(onButtonTouchListener);
        fabSave.setOnTouchListener(onButtonTouchListener);

        // 저장된 위치 로드 (초기 상태에서만)
        loadFabPosition();

        density = getResources().getDisplayMetrics().density;        
        adContainerView = findViewById(R.id.ad_view_container_editor);
        sharedPreferences = getSharedPreferences("AppPrefs", MODE_PRIVATE);
        purchaseStatus = sharedPreferences.getBoolean("purchased", false);
        
        if(!purchaseStatus) {
            // The completion listener is empty, so banner creation and loading go ahead without
            // waiting for initialization to finish.
            MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
 
            adView = new AdView(mContext);
            adView.setAdUnitId(getString(R.string.admob_banner2_ad_unit_id));
            adContainerView.addView(adView);
            loadBanner();
        }
    }
    /**
     * The container's height is set to the adaptive ad height converted to pixels before the
     * request is sent. For example, a 50 dp ad at density 2.75 gives round(137.5) = 138 px.
     */
    private void loadBanner() {
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
 
        // Get the adaptive ad size.
        AdSize adSize = getAdSize();
 
        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);
 
        // Start loading the ad in the background.
        int adHeight = Math.round(adSize.getHeight() * density) ;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, adHeight);
        adContainerView.setLayoutParams(params);
        adView.loadAd(adRequest);
    }  
    /**
     * Converts the screen width to dp, truncating. For example, 1080 px at density 2.75 gives
     * (int) 392.7 = 392. That width is passed to the anchored adaptive size for the current
     * orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
 
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
 
        // Return the optimal size depends on your orientation (landscape or portrait).
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);        
    }

    /**
     * In each option dialog, item 0 opens the camera and item 1 opens the gallery. The action
     * string decides which request code the result comes back with.
     */
    private void showImageOptionsDialog() {
        String[] options = {getString(R.string.multi_camera), getString(R.string.multi_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.multi_import_image));
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                openCamera("insert");
            } else if (which == 1) {
                openGallery("insert");
            }
        });
        builder.show();
    }

    private void showOcrOptionsDialog() {
        String[] options = {getString(R.string.multi_camera), getString(R.string.multi_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.multi_import_ocr_image));
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                openCamera("ocr");
            } else if (which == 1) {
                openGallery("ocr");
            }
        });
        builder.show();
    }

    private void showImageOcrOptionsDialog() {
        String[] options = {getString(R.string.multi_camera), getString(R.string.multi_gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.multi_import_image_and_text));
        builder.setItems(options, (dialog, which) -> {
            if (which == 0) {
                openCamera("both");
            } else if (which == 1) {
                openGallery("both");
            }
        });
        builder.show();
    }

    /**
     * Does nothing when no camera app resolves the intent. The action string maps "insert" to
     * 2001, "both" to 2003, and anything else to 2002.
     */
    private void openCamera(String action) {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(this, "Image file creation failed", Toast.LENGTH_SHORT).show();
            }
            if (photoFile != null) {
                // Replaces the file Uri that createImageFile stored with a content Uri under this
                // app's FileProvider authority. This Uri is passed to the camera as EXTRA_OUTPUT
                // and is also read back later.
                tempUri = FileProvider.getUriForFile(this, "kr.co.cysara.www.daily_memo.fileprovider", photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(cameraIntent, "insert".equals(action) ? REQUEST_CAMERA_INSERT : "both".equals(action) ? REQUEST_CAMERA_BOTH : REQUEST_CAMERA_OCR);
            }
        }
    }

    private void openGallery(String action) {
        // Because multiple selection is allowed, the result may carry ClipData. onActivityResult
        // queues such results instead of cropping a single image.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true); // 다중 선택 허용
        startActivityForResult(galleryIntent, "insert".equals(action) ? REQUEST_GALLERY_INSERT : "both".equals(action) ? REQUEST_GALLERY_BOTH : REQUEST_GALLERY_OCR);
    }

    /**
     * Builds the name JPEG_yyyyMMdd_HHmmss_ and lets createTempFile add a unique suffix and ".jpg"
     * in the public Pictures directory. As a side effect it sets tempUri to the file Uri and sends
     * a media scan broadcast for it.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs(); // 디렉토리 생성
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        tempUri = Uri.fromFile(imageFile);
        addImageToGallery(tempUri); // 갤러리에 이미지 추가 요청
        return imageFile;
    }

    private void addImageToGallery(Uri imageUri) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(imageUri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * A null Uri shows a toast and starts no crop, so no further crop result arrives to advance
     * the queue.
     */
    private void handleImageFromUri(Uri uri, int requestCode) {
        if (uri != null) {
            startCropActivity(uri, requestCode);
        } else {
            Toast.makeText(this, "Image retrieval failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The crop output goes to the cache directory, under a name made unique by the current
     * millisecond. The crop request code is passed straight through, so the result returns as
     * REQUEST_*_CROP. UCrop scales the result to fit within 900 by 1600.
     */
    private void startCropActivity(Uri uri, int requestCode) {
        String destinationFileName = "CroppedImage_" + System.currentTimeMillis() + ".jpg";
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), destinationFileName));

        UCrop.Options options = new UCrop.Options();
        options.setFreeStyleCropEnabled(true); // 크롭 영역을 자유롭게 조정 가능
        options.setCompressionQuality(100); // 최대 압축 품질
        options.setMaxBitmapSize(900); // 최대 이미지 저장 사이즈 설정
        options.setShowCropFrame(true);
        options.setShowCropGrid(true);
        options.setCropGridRowCount(2);
        options.setCropGridColumnCount(2);

        startActivityForResult(UCrop.of(uri, destinationUri)
            .withMaxResultSize(900, 1600) // 최대 결과 이미지 크기 설정 (Width, Height)
            .withOptions(options)
            .getIntent(MemoEditor.this), requestCode);
    }

    /**
     * For example, picking three gallery images for "both" queues three 1003 entries and starts
     * the first crop. Each 1003 result then inserts the image, runs OCR, and starts the next crop,
     * until the queue is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop matches neither branch. Nothing runs, and any images still
        // queued stay queued.
        if (resultCode == RESULT_OK) {
            Uri resultUri = null;
            // Crop codes are checked first, because a crop result Intent is read with
            // UCrop.getOutput rather than getData.
            if (requestCode == REQUEST_INSERT_CROP || requestCode == REQUEST_OCR_CROP || requestCode == REQUEST_BOTH_CROP) {
                resultUri = UCrop.getOutput(data);
            } else if (data != null && data.getClipData() != null) {
                // 다중 선택된 이미지들 처리
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    Uri imageUri = data.getClipData().getItemAt(i).getUri();
                    // Every multi-selected item gets the insert crop code when picked for insert,
                    // the both crop code when picked for image and text, and the OCR crop code
                    // otherwise.
                    int cropRequestCode = (requestCode == REQUEST_GALLERY_INSERT) ? REQUEST_INSERT_CROP : (requestCode == REQUEST_GALLERY_BOTH) ? REQUEST_BOTH_CROP : REQUEST_OCR_CROP;
                     imageQueue.add(new ImageAction(imageUri, cropRequestCode));
                }
                // Returns right after starting the first queued crop. A multi-selection never
                // reaches the single-image switch below.
                processNextImageFromQueue();
                return;
            } else if (data != null && data.getData() != null) {
                // A single gallery selection carries its Uri in getData.
                resultUri = data.getData();
            } else {
                // A camera launched with EXTRA_OUTPUT may return no data Intent, or one without a
                // Uri. The photo is then read from tempUri, which openCamera set before launching.
                resultUri = tempUri; // 카메라에서 받은 경우, temp URI 사용
            }

            if (resultUri != null) {
                // Camera and gallery results are sent to cropping here. Crop result codes fall
                // through to default and are handled by the checks below.
                switch (requestCode) {
                    case REQUEST_GALLERY_INSERT:
                    case REQUEST_CAMERA_INSERT:                        
                        handleImageFromUri(resultUri, REQUEST_INSERT_CROP);
                        break;
                    case REQUEST_GALLERY_OCR:
                    case REQUEST_CAMERA_OCR:
                        handleImageFromUri(resultUri, REQUEST_OCR_CROP);
                        break;
                    case REQUEST_GALLERY_BOTH:
                    case REQUEST_CAMERA_BOTH:
                        handleImageFromUri(resultUri, REQUEST_BOTH_CROP);
                        break;
                    default:
                        // 정의되지 않은 경우 무시
                        break;
                }

                // After a cropped image is handled, the next queued image, if any, goes to
                // cropping.
                if (requestCode == REQUEST_INSERT_CROP) {
                    handleCropResult(resultUri, REQUEST_INSERT_CROP);
                    processNextImageFromQueue(); // 다음 이미지 처리
                } else if (requestCode == REQUEST_OCR_CROP) {
                    handleCropResult(resultUri, REQUEST_OCR_CROP);
                    processNextImageFromQueue(); // 다음 이미지 처리
                } else if (requestCode == REQUEST_BOTH_CROP) {
                    handleCropResult(resultUri, REQUEST_BOTH_CROP);
                    processNextImageFromQueue(); // 다음 이미지 처리
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            // On a crop error the message is shown and the queue still advances, so one bad image
            // does not stop the others.
            final Throwable error = UCrop.getError(data);
            if (error != null) {
                Toast.makeText(this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
            processNextImageFromQueue(); // 다음 이미지 처리
        }
    }

    /**
     * poll returns null on an empty queue, and then nothing more is started.
     */
    private void processNextImageFromQueue() {
        ImageAction action = imageQueue.poll();
        if (action != null) {
            handleImageFromUri(action.getUri(), action.getRequestCode());
        }
    }

    /**
     * Decodes the cropped file into a bitmap. The OCR code only adds recognized text, the insert
     * code only embeds the image, and the both code embeds the image and then runs OCR on the same
     * bitmap. An IOException is only logged, and nothing is added.
     */
    private void handleCropResult(Uri resultUri, int requestCode) {
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
            if (requestCode == REQUEST_OCR_CROP) {
                runTextRecognition(bitmap);
                isContentChanged = true; // 내용이 변경되었음을 표시
            } else {
                insertImageIntoWebView(bitmap);
                if (requestCode == REQUEST_BOTH_CROP) {
                    runTextRecognition(bitmap);
                }
                isContentChanged = true; // 내용이 변경되었음을 표시
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void insertImageIntoWebView(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        // NO_WRAP keeps the encoded data free of line breaks, so it stays valid inside a
        // single-quoted JavaScript string.
        String base64Image = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
        Log.d("MemoEditor", "Inserting image with data: " + base64Image); // 로그 추가
        // Embeds the image at the cursor, moves the cursor past it, and adds two line breaks after
        // it.
        String jsCommand = "javascript:quill.insertEmbed(quill.getSelection().index, 'image', 'data:image/png;base64," + base64Image + "');" +
                "javascript:quill.setSelection(quill.getSelection().index + 1);" +
                "javascript:quill.insertText(quill.getSelection().index, '\\n\\n');";
        webView.post(() -> {
            webView.evaluateJavascript(jsCommand, value -> {
                // evaluateJavascript hands back the script's result as JSON. A null or the text
                // "null" is treated as failure; any other result triggers a save.
                if (value != null && !value.equals("null")) {
                    saveContent(); // 이미지 삽입 후 즉시 저장 호출
                } else {
                    Toast.makeText(this, "Image insertion failed", Toast.LENGTH_SHORT).show();
                }
            });
        });
    }

    private void runTextRecognition(Bitmap bitmap) {
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        String currentLanguage = Locale.getDefault().getLanguage();
        TextRecognizer recognizer;

        // The recognizer follows the device language: Korean for "ko", Japanese for "ja", and the
        // Latin recognizer for any other language.
        switch (currentLanguage) {
            case "ko":
                recognizer = TextRecognition.getClient(new KoreanTextRecognizerOptions.Builder().build());
                break;
            case "ja":
                recognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
                break;
            default:
                recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
                break;
        }

        recognizer.process(image)
                .addOnSuccessListener(visionText -> {
                    // Backslashes are escaped first, so the backslashes added for line breaks and
                    // quotes are not doubled. For example, the text a\b, it's becomes a\\b, it\'s,
                    // which fits the single-quoted JavaScript literal.
                    String resultText = "\n" + visionText.getText() + "\n";
                    Log.d("MemoEditor", "Recognized text: " + resultText);
                    String jsCommand = "javascript:quill.insertText(quill.getSelection(), '" + resultText.replace("\\", "\\\\").replace("\n", "\\n").replace("'", "\\'") + "')";
                    webView.post(() -> {
                        webView.evaluateJavascript(jsCommand, value -> {
                            if (value != null && !value.equals("null")) {
                                saveContent(); // 텍스트 삽입 후 즉시 저장 호출
                            } else {
                                Toast.makeText(this, "Text insertion failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    });
                })
                .addOnFailureListener(e -> {
                    Toast.makeText(this, "Failed to recognize text", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * Reads the memo for the current key on the UI thread. The stored text is the JSON result that
     * getEditorContent returned, so placing it in as the argument gives setEditorContent an equal
     * value. The callback runs after the script finishes, or at once when nothing is stored or the
     * stored text is empty.
     */
    private void loadContent(Runnable onContentLoaded) {
        webView.post(() -> {
            String content = dbAdapter.loadContent(userId, year, dayOfYear, seq);
            if (content != null && !content.isEmpty()) {
                String jsCommand = "javascript:setEditorContent(" + content + ")";
                webView.evaluateJavascript(jsCommand, value -> {
                    if (onContentLoaded != null) {
                        onContentLoaded.run(); // 콜백 호출
                    }
                });
            } else {
                if (onContentLoaded != null) {
                    onContentLoaded.run(); // 콜백 호출
                }
            }
        });
    }

    /**
     * Updates the row when this key already exists. Otherwise it takes the next seq for the day,
     * inserts a new row and uses up one memo credit. Only the first save of a new memo therefore
     * costs credit.
     */
    private void saveContent() {
        webView.evaluateJavascript("javascript:getEditorContent()", value -> {
            if (value != null && !value.equals("null")) {
                if (dbAdapter.isMemoExist(userId, year, dayOfYear, seq)) {
                    dbAdapter.updateMemo(userId, year, dayOfYear, seq, "", value, "", 0, "N");
                } else {
                    seq = dbAdapter.getNextSeq(userId, year, dayOfYear);
                    dbAdapter.insertMemo(userId, year, dayOfYear, seq, "", value, "", 0, "N");
                    decrementMemoCredit();
                }
            } else {
                runOnUiThread(() -> Toast.makeText(MemoEditor.this, "Failed to get content", Toast.LENGTH_SHORT).show());
            }
        });
    }

    /**
     * Credit drops by one only when it is positive and nothing was purchased. For example, 3
     * becomes 2, while 0 stays 0.
     */
    private void decrementMemoCredit() {
        int memoCredit = dbAdapter.getMemoCredit();
        if (memoCredit > 0&&!purchaseStatus) {
            dbAdapter.saveMemoCredit(memoCredit - 1);
        }
    }

    private void saveMetaData(String content) {
        // Runs on its own thread because runTextRecognitionSync blocks on Tasks.await, which is
        // not allowed on the main thread.
        new Thread(() -> {
            try {
                // JSON 문자열 리터럴 풀기
                String cleanedContent = cleanJsonString(content);
                
                // 디버깅을 위해 정리된 콘텐츠를 출력
                Log.d("MemoEditor", "Content to parse: " + cleanedContent);
                
                // JSON 객체로 파싱
                JSONObject contentJson = new JSONObject(cleanedContent);
                // Walks the editor's ops. A string insert is added as text, and an image embed is
                // decoded and read by OCR. Each piece is followed by a space, and the whole result
                // is trimmed. For example, ops "Hi\n" followed by an image whose OCR gives "abc"
                // yield "Hi\n abc".
                JSONArray ops = contentJson.getJSONArray("ops");
                StringBuilder recognizedText = new StringBuilder();
                
                for (int i = 0; i < ops.length(); i++) {
                    JSONObject op = ops.getJSONObject(i);
                    if (op.has("insert")) {
                        if (op.get("insert") instanceof JSONObject) {
                            JSONObject insertObj = op.getJSONObject("insert");
                            if (insertObj.has("image")) {
                                String base64Image = insertObj.getString("image");
                                Bitmap bitmap = base64ToBitmap(base64Image);
                                String extractedText = runTextRecognitionSync(bitmap);
                                recognizedText.append(extractedText).append(" ");
                            }
                        } else if (op.get("insert") instanceof String) {
                            recognizedText.append(op.getString("insert")).append(" ");
                        }
                    }
                }
                
                // 저장할 메타 데이터 문자열
                String metaData = recognizedText.toString().trim();
                // 메타 데이터베이스에 저장
                dbAdapter.updateMemoMetaData(userId, year, dayOfYear, seq, metaData);
            } catch (Exception e) {
                // Any failure, such as bad JSON or a value that is not a JSON string, is logged,
                // and the metadata is left as it was.
                Log.e("MemoEditor", "Error parsing content JSON", e);
            }
        }).start();
    }
    
    /**
    * JSON 문자열 리터럴을 풀어 그 안의 JSON 텍스트를 돌려주는 메서드
    */
    private String cleanJsonString(String jsonString) throws JSONException {
        // Here the value from getEditorContent arrives JSON-encoded as a string. For example
        // "{\"ops\":[]}" decodes to {"ops":[]} for JSONObject, with the quotes, backslashes and
        // line breaks of the memo's text kept.
        return (String) new JSONTokener(jsonString).nextValue();
    }
    
    /**
    * Base64 문자열을 Bitmap으로 변환하는 메서드
    */
    private Bitmap base64ToBitmap(String base64String) throws IllegalArgumentException {
        // Base64 문자열의 "data:image/png;base64," 부분 제거
        String base64Image = base64String.substring(base64String.indexOf(",") + 1);
    
        // Base64 디코딩
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        // Everything up to the first comma is dropped. With no comma, indexOf gives -1 and the
        // whole string is decoded. Base64.decode throws IllegalArgumentException on input it
        // cannot decode.
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }
    
    /**
    * 이미지를 텍스트로 변환하는 메서드
    */
    private String runTextRecognitionSync(Bitmap bitmap) {
        InputImage image = InputImage.fromBitmap(bitmap, 0);
        // Uses the Korean recognizer whatever the device language is, unlike runTextRecognition.
        TextRecognizer recognizer = TextRecognition.getClient(new KoreanTextRecognizerOptions.Builder().build());
        Task<Text> task = recognizer.process(image)
                .addOnSuccessListener(visionText -> {
                })
                .addOnFailureListener(e -> {
                });
        try {
            // Blocks the calling thread until recognition finishes. When the task fails or the
            // wait is interrupted, an empty string is returned, and that image adds nothing but a
            // space to the metadata.
            Text result = Tasks.await(task); // Task의 결과를 기다림
            return result.getText(); // 인식된 텍스트 반환
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
        return ""; // 오류 발생 시 빈 문자열 반환
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // 액티비티가 백그라운드로 전환될 때 메타 데이터 저장
        webView.evaluateJavascript("javascript:getEditorContent()", value -> {
            if (value != null && !value.equals("null")) {
                saveMetaData(value);
            } else {
                runOnUiThread(() -> Toast.makeText(MemoEditor.this, "Failed to get content", Toast.LENGTH_SHORT).show());
            }
        });
    }    

    @Override
    public void onBackPressed() {
        // 뒤로 가기 버튼을 눌렀을 때 호출
        webView.evaluateJavascript("javascript:getEditorContent()", value -> {
            if (value != null && !value.equals("null")) {
                saveMetaData(value);
            } else {
                runOnUiThread(() -> Toast.makeText(MemoEditor.this, "Failed to get content", Toast.LENGTH_SHORT).show());
            }
        });
        // 부모 Activity에 결과 전달
        Intent resultIntent = new Intent();
        // An empty RESULT_OK Intent tells the caller that the editor was closed.
        setResult(RESULT_OK, resultIntent);

        super.onBackPressed();
    }
    
    /**
     * Raw event coordinates are screen based, so the group listener can treat an event from a
     * button as one on fabGroup. Returning false leaves the button's own click handling active.
     */
    private View.OnTouchListener onButtonTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 각 버튼에서 발생한 터치 이벤트를 FAB 그룹에 전달
            onTouchListener.onTouch(fabGroup, event);
            return false; // 클릭 이벤트가 비활성화되지 않도록 false 반환
        }
    };

    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        // Offset from the finger to the group's top-left corner, taken at ACTION_DOWN, so the
        // group keeps its grip point while being dragged.
        float dX, dY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dX = view.getX() - event.getRawX();
                    dY = view.getY() - event.getRawY();
                    startX = event.getRawX();
                    startY = event.getRawY();
                    isMoving = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = Math.abs(event.getRawX() - startX);
                    float deltaY = Math.abs(event.getRawY() - startY);
                    // Movement of more than 10 px on either axis marks the gesture as a drag.
                    if (deltaX > 10 || deltaY > 10) { // 터치 이동이 10픽셀을 넘을 때
                        isMoving = true;
                    }

                    float newX = event.getRawX() + dX;
                    float newY = event.getRawY() + dY;

                    // CoordinatorLayout의 부모 뷰의 경계 확인
                    CoordinatorLayout parentView = (CoordinatorLayout) view.getParent();
                    int parentWidth = parentView.getWidth();
                    int parentHeight = parentView.getHeight();

                    // 좌우 경계 확인
                    if (newX < 0) {
                        newX = 0;
                    } else if (newX + view.getWidth() > parentWidth) {
                        newX = parentWidth - view.getWidth();
                    }

                    // 상하 경계 확인
                    if (newY < 100) {
                        newY = 100; // 상단 앱 바 높이를 고려
                    } else if (newY + view.getHeight() > parentHeight - 150) { // 하단 네비게이션 바 높이를 고려
                        newY = parentHeight - 150 - view.getHeight();
                    }

                    view.setX(newX);
                    view.setY(newY);
                    break;
                case MotionEvent.ACTION_UP:
                    // The position is saved only after a real drag, so a plain tap does not write
                    // preferences.
                    if (isMoving) {
                        saveFabPosition(view.getX(), view.getY());
                    }
                    break;
                default:
                    return false;
            }
            // Returning true after a drag consumes the event. Actions outside DOWN, MOVE and UP
            // return false.
            return isMoving; // 이동 중일 때는 true 반환하여 클릭 이벤트를 무시
        }
    };

    private void saveFabPosition(float x, float y) {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
        editor.putFloat(FAB_X_KEY, x);
        editor.putFloat(FAB_Y_KEY, y);
        // apply writes the preferences asynchronously, without blocking the touch handling.
        editor.apply();
    }

    private void loadFabPosition() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        CoordinatorLayout parentView = (CoordinatorLayout) fabGroup.getParent();

        // Posted so the views are measured first, because their widths and heights read zero
        // before layout.
        parentView.post(() -> {
            int parentWidth = parentView.getWidth();
            int parentHeight = parentView.getHeight();
            
            // 초기 X, Y 좌표 설정
            float defaultX = parentWidth - fabGroup.getWidth() - 20;  // 오른쪽 끝에서 20 픽셀 떨어진 위치
            float defaultY = (parentHeight / 2.5f) - (fabGroup.getHeight() / 2.0f);  // 화면 높이의 2/5 위치
            
            // 저장된 위치 불러오기, 없으면 기본값 사용
            float savedX = prefs.getFloat(FAB_X_KEY, defaultX);
            float savedY = prefs.getFloat(FAB_Y_KEY, defaultY);
            
            // 불러온 위치로 FabGroup 위치 설정
            fabGroup.setX(savedX);
            fabGroup.setY(savedY);
        });
    }
    
    /**
     * The page calls these methods on a WebView worker thread, not the UI thread.
     */
    public class WebAppInterface {
        @JavascriptInterface
        public void saveContentAuto() {
            // UI 스레드에서 저장 호출
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    saveContent();
                }
            });
        }
        @JavascriptInterface
        public String loadContent(int year, int dayOfYear, int seq) {
            return dbAdapter.loadContent(userId, year, dayOfYear, seq);
        }

        @JavascriptInterface
        public void setContentChanged() {
            isContentChanged = true;
        }
    }
    /**
     * Pairs a queued image's Uri with the crop request code that decides how its crop result is
     * handled.
     */
    private static class ImageAction {
        private Uri uri;
        private int requestCode;

        public ImageAction(Uri uri, int requestCode) {
            this.uri = uri;
            this.requestCode = requestCode;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public Uri getUri() {
            return uri;
        }
    }

}
