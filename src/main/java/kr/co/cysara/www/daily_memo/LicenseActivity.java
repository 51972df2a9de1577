package kr.co.cysara.www.daily_memo;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows only the license_text string resource and keeps no state. It is opened from the license
 * button on the settings screen.
 */
public class LicenseActivity extends AppCompatActivity {
    // LicenseActivity 클래스: 라이선스 정보를 표시하는 Activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity가 생성될 때 호출됩니다. Bundle 객체를 통해 Activity의 상태를 복원할 수 있습니다.
        setContentView(R.layout.activity_license);
        // activity_license 레이아웃 파일을 Activity의 UI로 설정합니다.
        TextView licenseTextView = findViewById(R.id.license_text_view);
        // activity_license 레이아웃에 있는 license_text_view라는 ID를 가진 TextView를 찾아 저장합니다.
        licenseTextView.setText(getString(R.string.license_text));
        // license_text_view에 라이선스 텍스트를 설정합니다. 문자열 리소스 파일에서 license_text라는 ID를 가진 문자열을 불러옵니다.
    }
}
