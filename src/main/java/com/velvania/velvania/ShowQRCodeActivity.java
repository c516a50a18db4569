package com.velvania.velvania;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvania.velvania.model.Trips;
import com.velvania.velvania.utils.ModelLab;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a trip's QR invite as a QR code. The code holds the trip's qrInvite text unchanged, which
 * is what MyTripsTabFragment sends to the server after scanning it (or after opening it as a
 * link).
 */
public class ShowQRCodeActivity extends AppCompatActivity {
    private static final String TRIPNO = "tripNo";
    /**
     * Width and height of the QR bitmap, in pixels.
     */
    private static final int QRCODE_SIZE = 800;

    public static Intent newIntent(Context packageContext, Integer tripNo) {
        Intent intent = new Intent(packageContext, ShowQRCodeActivity.class);
        intent.putExtra(TRIPNO, tripNo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showqrcode);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getResources().getString(R.string.act_title_qrcode));

        TextView tripName = (TextView) findViewById(R.id.qrTripName);
        ImageView qrCodeImage = (ImageView) findViewById(R.id.qrCodeImage);
        TextView qrHint = (TextView) findViewById(R.id.qrHint);

        Trips trip = ModelLab.get(this).getTripByTripNo(getIntent().getIntExtra(TRIPNO, 0));
        if (trip != null) {
            tripName.setText(trip.getTripName());
        }

        // A trip without a QR invite (or one the invite was turned off for) shows no code.
        Bitmap qrCode = null;
        if ((trip != null) && (trip.getQrInvite() != null) && (trip.getQrInvite().length() > 0)) {
            qrCode = createQRCode(trip.getQrInvite(), QRCODE_SIZE);
        }
        if (qrCode != null) {
            qrCodeImage.setImageBitmap(qrCode);
        } else {
            qrHint.setText(getResources().getString(R.string.act_qrcode_none));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Draws text as a black-on-white QR code of size x size pixels; null if it cannot be encoded.
     */
    private static Bitmap createQRCode(String text, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);

        BitMatrix bitMatrix;
        try {
            bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            return null;
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
