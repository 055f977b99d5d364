/*
 * The screen runs in three steps: pick an audio file through the system picker, check storage
 * permission, then convert on RxJava's io scheduler. Once the file is written it sends a
 * song_broadcast and closes. make8d sniffs the input format and streams each decoded frame,
 * averaged to one value, into PanWriter. PanWriter writes stereo samples behind a blank 44-byte
 * header and fills that header in after its stream is closed.
 */
package com.tallalix.music8d.views.activities;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.tallalix.music8d.R;
import com.tallalix.music8d.utils.AppEnums;
import com.tallalix.music8d.utils.Constants;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * Makes an 8D copy of a song the user picks: the sound is mixed to mono and panned round the
 * listener, then saved as a 16-bit WAV in the app's folder, where ConvertedSongsFragment lists it.
 */
public class ConvertTo8d extends AppCompatActivity {

    private static final int PICK_SONG = 1;
    // Seconds the sound takes to swing from one ear to the other and back.
    private static final double PERIOD = 8;
    private TextView tvSongName;
    private Button btnConvert;
    private MKLoader loader;
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convert_to8d);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.convert_to_8d));
        }
        tvSongName = findViewById(R.id.convert_tvSongName);
        btnConvert = findViewById(R.id.convert_btnConvert);
        loader = findViewById(R.id.convert_loader);
        findViewById(R.id.convert_btnSelect).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("audio/*");
            startActivityForResult(intent, PICK_SONG);
        });
        btnConvert.setOnClickListener(v -> convert());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_SONG && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Constants.getPath resolves the picked URI to a path. A null result also replaces any
            // earlier pick, so convert then refuses to run.
            path = Constants.getPath(this, data.getData());
            if (path != null)
                tvSongName.setText(new File(path).getName());
            else
                Toast.makeText(this, "Cannot read this file.", Toast.LENGTH_SHORT).show();
        }
    }

    private void convert() {
        if (path == null) {
            Toast.makeText(this, "Please select a song first.", Toast.LENGTH_SHORT).show();
            return;
        }
        // Writing to the app's folder needs storage permission; the user taps again once granted.
        if (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, 0);
            return;
        }
        File in = new File(path);
        // The list plays the file by its name and shares and deletes it by the name with spaces
        // turned into underscores, so the name is saved without spaces.
        String name = in.getName();
        int dot = name.lastIndexOf('.');
        // Keeps the input's base name with spaces swapped for underscores: "My Song.mp3" becomes
        // "My_Song.wav". A name whose only dot is at index 0, such as ".hidden", keeps its whole
        // text.
        File out = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name),
                (dot > 0 ? name.substring(0, dot) : name).replace(" ", "_") + ".wav");
        loader.setVisibility(View.VISIBLE);
        // Blocks a second tap from starting a parallel conversion onto the same file. Only the
        // error path enables the button again, because success closes the screen.
        btnConvert.setEnabled(false);
        Observable.fromCallable(() -> make8d(in, out))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    loader.setVisibility(View.GONE);
                    sendBroadcast(new Intent(AppEnums.song_broadcast.toString()));
                    finish();
                }, e -> {
                    e.printStackTrace();
                    // Removes the partial output so no half-written WAV stays in the folder.
                    out.delete();
                    loader.setVisibility(View.GONE);
                    btnConvert.setEnabled(true);
                    Toast.makeText(this, "Cannot read this file.", Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * A RIFF/WAVE file is read as 16-bit PCM; anything else is decoded as MP3.
     */
    private static File make8d(File in, File out) throws Exception {
        out.getParentFile().mkdirs();
        try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(in)))) {
            PanWriter writer = new PanWriter(out);
            try {
                byte[] riff = new byte[12];
                // The buffered stream supports mark, so reset() can rewind to the first byte and
                // the MP3 path sees the whole file.
                input.mark(12);
                input.readFully(riff);
                if (new String(riff, 0, 4, "US-ASCII").equals("RIFF") && new String(riff, 8, 4, "US-ASCII").equals("WAVE")) {
                    readWav(input, writer);
                } else {
                    input.reset();
                    readMp3(input, writer);
                }
            } finally {
                // Closing in finally releases the file even when decoding fails. The header is
                // written only after a clean close, through a separate RandomAccessFile.
                writer.close();
            }
            writer.writeHeader();
        }
        return out;
    }

    /**
     * Walks the RIFF chunks in order: fmt sets channels and rate, data is read once the rate is
     * known, and any other chunk is skipped. Sizes are little-endian, hence reverseBytes on
     * DataInputStream's big-endian reads.
     */
    private static void readWav(DataInputStream in, PanWriter writer) throws IOException {
        int channels = 0, rate = 0;
        byte[] id = new byte[4];
        while (true) {
            in.readFully(id);
            // The & 0xFFFFFFFFL mask reads the size as unsigned, so a value above 2^31 does not
            // turn negative.
            long size = Integer.reverseBytes(in.readInt()) & 0xFFFFFFFFL;
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("fmt ")) {
                int format = Short.reverseBytes(in.readShort());
                channels = Short.reverseBytes(in.readShort());
                rate = Integer.reverseBytes(in.readInt());
                in.skipBytes(6);
                int bits = Short.reverseBytes(in.readShort());
                if (format != 1 || bits != 16 || channels < 1)
                    throw new IOException("Only 16-bit PCM WAV can be read");
                // The fmt body read so far is 16 bytes. The rest is skipped plus one pad byte for
                // odd sizes, so a size of 18 skips 2.
                in.skipBytes((int) (size - 16 + (size & 1)));
            } else if (chunk.equals("data") && rate > 0) {
                // Frames are bytes divided by (2 × channels): 400 bytes of stereo 16-bit give 100
                // frames, each averaged into one sample.
                for (long i = size / (2 * channels); i > 0; i--) {
                    int sum = 0;
                    for (int c = 0; c < channels; c++) sum += Short.reverseBytes(in.readShort());
                    writer.write(rate, (double) sum / channels);
                }
                return;
            } else {
                // Unknown chunks land here, and so does a data chunk met before fmt, since rate is
                // still 0 then. RIFF pads odd sizes with one byte, so a 7-byte chunk skips 8.
                in.skipBytes((int) (size + (size & 1)));
            }
        }
    }

    /**
     * Decodes frame by frame with JLayer until readFrame returns null at the end of the stream.
     * Each frame's sample rate is passed on to PanWriter with its samples.
     */
    private static void readMp3(InputStream in, PanWriter writer) throws Exception {
        Bitstream bitstream = new Bitstream(in);
        Decoder decoder = new Decoder();
        Header header;
        while ((header = bitstream.readFrame()) != null) {
            SampleBuffer buffer = (SampleBuffer) decoder.decodeFrame(header, bitstream);
            short[] samples = buffer.getBuffer();
            int channels = buffer.getChannelCount();
            // Samples come interleaved, channels values per frame. The i + channels bound drops a
            // trailing partial group.
            for (int i = 0; i + channels <= buffer.getBufferLength(); i += channels) {
                int sum = 0;
                for (int c = 0; c < channels; c++) sum += samples[i + c];
                writer.write(buffer.getSampleFrequency(), (double) sum / channels);
            }
            bitstream.closeFrame();
        }
    }

    /**
     * Writes mono samples as stereo with constant-power gains; the WAV header is filled in last,
     * once the sample rate and length are known.
     */
    private static class PanWriter {
        private final File file;
        private final OutputStream out;
        /**
         * Overwritten by every write, so the header carries the last frame's rate.
         */
        private int rate;
        private long frames;

        PanWriter(File file) throws IOException {
            this.file = file;
            out = new BufferedOutputStream(new FileOutputStream(file));
            out.write(new byte[44]);
        }

        void write(int rate, double sample) throws IOException {
            this.rate = rate;
            // theta swings between 0 (all left) and pi/2 (all right).
            double theta = Math.PI / 4 * (1 + Math.sin(2 * Math.PI * frames++ / rate / PERIOD));
            // Left is written before right, as stereo WAV requires. cos and sin never exceed 1, so
            // the scaled samples stay inside the 16-bit range.
            writeShort(Math.cos(theta) * sample);
            writeShort(Math.sin(theta) * sample);
        }

        private void writeShort(double value) throws IOException {
            int s = (int) Math.round(value);
            out.write(s & 0xFF);
            out.write((s >> 8) & 0xFF);
        }

        void close() throws IOException {
            out.close();
        }

        void writeHeader() throws IOException {
            if (frames == 0) throw new IOException("No audio found");
            // Each frame takes 4 bytes (2 channels × 2 bytes): 10 s at 44100 Hz is 441,000 frames,
            // 1,764,000 bytes.
            int data = (int) (frames * 4);
            ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // Standard 44-byte PCM header: RIFF size 36 + data, format 1, 2 channels, rate, byte
            // rate rate × 4, block align 4 and 16 bits.
            h.put("RIFF".getBytes("US-ASCII")).putInt(36 + data).put("WAVEfmt ".getBytes("US-ASCII"))
                    .putInt(16).putShort((short) 1).putShort((short) 2).putInt(rate).putInt(rate * 4)
                    .putShort((short) 4).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(data);
            try (RandomAccessFile file = new RandomAccessFile(this.file, "rw")) {
                file.write(h.array());
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
