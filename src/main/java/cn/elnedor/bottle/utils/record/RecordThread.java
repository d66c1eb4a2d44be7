/*
 * Records 16 kHz mono 16-bit PCM from the microphone on its own thread and saves it as a WAV file
 * under savePath/audio. The constructor builds the AudioRecord. run() starts it and reads into
 * memory until another thread calls stopRecording(), then writes the getWavHeader() bytes followed
 * by the samples. The AudioRecord is released and nulled at the end of run(), so each instance
 * records once. The listener gets onRecordFail() on any exception, and onEndRecord() after every
 * run, failed or not.
 */
package cn.elnedor.bottle.utils.record;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import cn.elnedor.bottle.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 录音线程
 */
public class RecordThread extends Thread {
    private static final String TAG = "RecorderThread";
    private String savePath;     //保存路径
    private AudioRecord audioRecord;
    private long startTime;
    private long endTIme;
    private int bufferSizeInBytes;

    /**
     * Volatile because stopRecording() clears it from another thread while run() loops on it; the
     * loop exits once the read in progress returns.
     */
    private volatile boolean isRecording;

    private int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    private int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;
    private int sampleRate = 16000;                         //录音频率
    private String dicectoryName = "audio";                 //录音文件存放目录
    private String prefix = "rcd_";                         //录音文件名称前缀

    private RecordListener recordListener;

    private int durationMS = 0;
    /**
     * When false, the owner discards the file; Recorder clears it before stopping to cancel a
     * recording.
     */
    private boolean isValid = true;                         //录制是否有效

    /**
     * Recorder构造函数 根据设定录制参数创建AudioRecord
     */
    public RecordThread(String savePath, RecordListener recordListener) {
        this.savePath = savePath;
        // getMinBufferSize gives the smallest internal buffer for these settings, and the same
        // size is used for each read in run().
        bufferSizeInBytes = AudioRecord.getMinBufferSize(
                sampleRate,
                channelConfiguration,
                audioEncoding
        );
        Log.i(TAG, "bufferSizeInBytes=" + bufferSizeInBytes);
        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.MIC,
                sampleRate,
                channelConfiguration,
                audioEncoding,
                bufferSizeInBytes
        );
        this.recordListener = recordListener;
    }

    public void setValid(boolean valid) {
        isValid = valid;
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public boolean isRecording() {
        // True only while run() is still executing and startRecording() succeeded; it turns false
        // as soon as stopRecording() clears the flag, even while the thread is still writing the
        // file.
        return this.isAlive() && isRecording;
    }

    /**
     * 开始录制
     */
    public void startRecording() {
        try {
            audioRecord.startRecording();
            isRecording = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 停止录制
     */
    public void stopRecording() {
        try {
            isRecording = false;
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        startTime = System.currentTimeMillis();

        //目录不存在则新建
        File slotAudioDir = new File(savePath, dicectoryName);
        if (!slotAudioDir.exists()) {
            slotAudioDir.mkdirs();
        }

        //录音并生成文件
        File audioFile = new File(slotAudioDir, prefix + System.currentTimeMillis() + ".wav");
        Log.i(TAG, "start recording,file=" + audioFile.getAbsolutePath());

        OutputStream fos = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            startRecording();
            // Catches the case where startRecording() swallowed an exception; throwing sends
            // control to the catch, which calls onRecordFail().
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start");
            }

            byte[] buffer = new byte[bufferSizeInBytes];
            while (isRecording) {
                int bufferReadResult = audioRecord.read(buffer, 0, bufferSizeInBytes);
                // Skips ERROR_INVALID_OPERATION and -1 results, so only counts of bytes actually
                // read are appended.
                if (AudioRecord.ERROR_INVALID_OPERATION != bufferReadResult && bufferReadResult != -1) {
                    baos.write(buffer, 0, bufferReadResult);
                }
            }
            Log.i(TAG, "stop recording,file=" + audioFile.getAbsolutePath());

            // All samples are held in memory until stop because the WAV header needs the data
            // length before the data is written.
            byte[] rsrcData = baos.toByteArray();
            Log.i(TAG, "audio byte len=" + rsrcData.length);
            fos = new FileOutputStream(audioFile);
            fos.write(getWavHeader(rsrcData.length));
            fos.write(rsrcData);
            // The product is bytes per second, 16000 × 16 / 8 = 32000, so duration is in seconds
            // and is scaled by 1000; e.g. 64000 bytes give 2.0 s and durationMS 2000.
            double bytesPerMS = sampleRate * (audioEncoding == AudioFormat.ENCODING_PCM_16BIT ? 16.0 : 8.0) / 8.0;
            double duration = rsrcData.length / bytesPerMS;
            durationMS = (int) (1000 * (float) duration);

        } catch (Exception e) {
            L.d(e.getMessage());
            if (null != recordListener) {
                recordListener.onRecordFail();
            }
        } finally {
            try {
                if (null != fos) {
                    fos.close();// 关闭写入流
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (null != baos) {
                    baos.close();// 关闭字节流
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Releasing here frees the microphone for a later instance; the null makes
            // stopRecording() skip the released recorder.
            if (audioRecord != null) {
                audioRecord.release(); // 释放资源
                audioRecord = null;
            }
        }
        endTIme = System.currentTimeMillis();
        if (null != recordListener) {
            // The last argument is the wall-clock time of the whole run in milliseconds, including
            // directory setup and file writing.
            recordListener.onEndRecord(audioFile, durationMS, isValid, endTIme - startTime);
        }
    }


    /**
     * wav格式的头
     *
     * @param pcmAudioByteCount pcm音频数据大小
     */
    public byte[] getWavHeader(long pcmAudioByteCount) {

        // Channels and bits are fixed here rather than read from channelConfiguration and
        // audioEncoding, so they must be kept in step with those fields.
        int channels = 1;

        int bitsPerSample = 16;

        // 16000 × 1 × 16 / 8 = 32000 bytes per second; the block-align field below is 1 × 16 / 8 =
        // 2.
        int byteRate = sampleRate * channels * bitsPerSample / 8;

        // Builds the 44-byte PCM WAV header with every multi-byte field little-endian, lowest byte
        // first. The RIFF size excludes the 8 bytes of "RIFF" and the size itself, hence +36; e.g.
        // 64000 data bytes give 64036, written as 0x24, 0xFA, 0x00, 0x00. Only the low 32 bits of
        // each length are kept.
        long totalDataLen = pcmAudioByteCount + 36;  //不包含前8个字节的WAV文件总长度
        return new byte[]{
                // RIFF
                (byte) 'R', (byte) 'I', (byte) 'F', (byte) 'F',

                // ChunkSize
                (byte) (totalDataLen & 0xff),
                (byte) ((totalDataLen >> 8) & 0xff),
                (byte) ((totalDataLen >> 16) & 0xff),
                (byte) ((totalDataLen >> 24) & 0xff),

                //ChunkFormat "WAVE"
                (byte) 'W', (byte) 'A', (byte) 'V', (byte) 'E',

                // "fmt "
                (byte) 'f', (byte) 'm', (byte) 't', (byte) ' ',

                // Subchunk1Size
                (byte) 16,
                (byte) 0,
                (byte) 0,
                (byte) 0,

                // AudioFormat
                (byte) 1,
                (byte) 0,

                (byte) channels,
                (byte) 0,

                // SampleRate
                (byte) (sampleRate & 0xff),
                (byte) ((sampleRate >> 8) & 0xff),
                (byte) ((sampleRate >> 16) & 0xff),
                (byte) ((sampleRate >> 24) & 0xff),

                (byte) (byteRate & 0xff),
                (byte) ((byteRate >> 8) & 0xff),
                (byte) ((byteRate >> 16) & 0xff),
                (byte) ((byteRate >> 24) & 0xff),

                (byte) (channels * bitsPerSample / 8),
                (byte) 0,

                (byte) bitsPerSample,
                (byte) 0,

                (byte) 'd', (byte) 'a', (byte) 't', (byte) 'a',

                (byte) (pcmAudioByteCount & 0xff),
                (byte) ((pcmAudioByteCount >> 8) & 0xff),
                (byte) ((pcmAudioByteCount >> 16) & 0xff),
                (byte) ((pcmAudioByteCount >> 24) & 0xff)
        };
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public interface RecordListener {
        void onRecordFail();

        /**
         * srcSize receives elapsed milliseconds from run(), not a byte count.
         */
        void onEndRecord(File srcFile, int srcDuration, boolean isValid, long srcSize);
    }
}
