package io.dcloud.uniplugin;

import android.app.Activity;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Decodes up to sixteen audio tracks in lockstep, each through its own MediaExtractor and
 * MediaCodec pair. It mixes the tracks listed in onlist into frames queued on mixqueue.
 */
public class AudioDecoderThread extends Activity {
  private String tracktone_onff_;
  private String onlist;
  /**
   * Both timeouts are in microseconds, as MediaCodec expects, so 10000 is 10 ms.
   */
  private int TIMEOUT_US = 10000;
  private int TIMEOUT_US_OUT = 10000;
  private String isin;
  private MediaExtractor mExtractor;
  private MediaCodec mDecoder;

  private MediaExtractor mExtractor2;
  private MediaCodec mDecoder2;

  private MediaExtractor mExtractor3;
  private MediaCodec mDecoder3;

  private MediaExtractor mExtractor4;
  private MediaCodec mDecoder4;

  private MediaExtractor mExtractor5;
  private MediaCodec mDecoder5;

  private MediaExtractor mExtractor6;
  private MediaCodec mDecoder6;
  private MediaExtractor mExtractor7;
  private MediaCodec mDecoder7;
  private MediaCodec mDecoder_end;

  private MediaExtractor mExtractor8;
  private MediaExtractor mExtractor9;
  private MediaCodec mDecoder9;
  private MediaExtractor mExtractor10;
  private MediaCodec mDecoder10;
  private MediaExtractor mExtractor11;
  private MediaCodec mDecoder11;
  private MediaExtractor mExtractor12;
  private MediaCodec mDecoder12;
  private MediaExtractor mExtractor13;
  private MediaCodec mDecoder13;
  private MediaExtractor mExtractor14;
  private MediaCodec mDecoder14;
  private MediaExtractor mExtractor15;
  private MediaCodec mDecoder15;
  private MediaExtractor mExtractor16;
  private MediaCodec mDecoder16;

  /**
   * Static, so one value is shared by all instances and stops every running decode loop at its
   * next check.
   */
  private static boolean eosReceived;
  private boolean rel;
  private LinkedBlockingQueue<byte[]> mixqueue = new LinkedBlockingQueue<>();
  private boolean maintheadrel2;


  /**
   * Queue limit checked at the top of the loop. Decoding pauses once mixqueue holds more than
   * ybint - 2 frames.
   */
  private int ybint = 14;
  /**
   * Compared with curr_mix_fream as start_closetime / n_frame. The two must be in matching units
   * so that the quotient is a frame count.
   */
  private int start_closetime=0;
  private double n_frame = 26.12245;
  private double curr_mix_fream = 0;
  /**
   * Newest decoded frame of each track, kept across rounds, and null until that track first
   * outputs. chunk88 is filled from mDecoder_end and chunk_99 from mDecoder9.
   */
  private byte[] chunk11;
  private byte[] chunk22;
  private byte[] chunk33;
  private byte[] chunk44;
  private byte[] chunk55;
  private byte[] chunk66;
  private byte[] chunk77;
  private byte[] chunk88;
  private byte[] chunk_10;
  private byte[] chunk_11;
  private byte[] chunk_12;
  private byte[] chunk_13;
  private byte[] chunk_14;
  private byte[] chunk_15;
  private byte[] chunk_99;

  /**
   * Runs the decode-and-mix loop on the calling thread until eosReceived is true. Each round feeds
   * one sample to every non-null decoder and takes at most one output frame from each. When track
   * 16 yields a frame, the selected tracks are mixed and the result is queued. Null decoders and
   * extractors are skipped, except that mDecoder16 must be present for any round to proceed.
   */
  public void AACDecoderAndPlay() {
    // Each decoder needs its own BufferInfo because dequeueOutputBuffer overwrites it and its size
    // is read afterwards.
    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo2 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo3 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo4 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo5 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo6 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo7 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo8 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo9 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo10 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo11 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo12 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo13 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo14 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo15 = new MediaCodec.BufferInfo();
    MediaCodec.BufferInfo bufferInfo16 = new MediaCodec.BufferInfo();
    initAudioTrack();
    rel = true;
    maintheadrel2 = true;
    while (!eosReceived) {
      isin = "1";
      // 混音队列已满时跳过本轮解码
      if (this.mixqueue.size() > (ybint - 2)) {
        continue;
      }
      try {
            // While maintheadrel2 is false the loop keeps cycling without touching any decoder.
            // This method only ever sets it to true.
            if (!maintheadrel2) {
              continue;
            }
            int inputIndex = -1;
            int inputIndex2 = -1;
            int inputIndex3 = -1;
            int inputIndex4 = -1;
            int inputIndex5 = -1;
            int inputIndex6 = -1;
            int inputIndex7 = -1;
            int inputIndex8 = -1;
            int inputIndex9 = -1;
            int inputIndex10 = -1;
            int inputIndex11 = -1;
            int inputIndex12 = -1;
            int inputIndex13 = -1;
            int inputIndex14 = -1;
            int inputIndex15 = -1;
            int inputIndex16 = -1;
            ByteBuffer inputBuffer = null;
            ByteBuffer inputBuffer2 = null;
            ByteBuffer inputBuffer3 = null;
            ByteBuffer inputBuffer4 = null;
            ByteBuffer inputBuffer5 = null;
            ByteBuffer inputBuffer6 = null;
            ByteBuffer inputBuffer7 = null;
            ByteBuffer inputBuffer8 = null;
            ByteBuffer inputBuffer9 = null;
            ByteBuffer inputBuffer10 = null;
            ByteBuffer inputBuffer11 = null;
            ByteBuffer inputBuffer12 = null;
            ByteBuffer inputBuffer13 = null;
            ByteBuffer inputBuffer14 = null;
            ByteBuffer inputBuffer15 = null;
            ByteBuffer inputBuffer16 = null;

            if (mDecoder != null) {
              // Each dequeue may wait up to TIMEOUT_US_OUT, 10 ms. With all 16 decoders present,
              // one round can wait up to 160 ms for input buffers and as long again for output.
              inputIndex = mDecoder.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder2 != null) {
              inputIndex2 = mDecoder2.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder3 != null) {
              inputIndex3 = mDecoder3.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder4 != null) {
              inputIndex4 = mDecoder4.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder5 != null) {
              inputIndex5 = mDecoder5.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder6 != null) {
              inputIndex6 = mDecoder6.dequeueInputBuffer(TIMEOUT_US_OUT);
            }


            if (mDecoder7 != null) {
              inputIndex7 = mDecoder7.dequeueInputBuffer(TIMEOUT_US_OUT);
            }
            if (mDecoder_end != null) {
              inputIndex8 = mDecoder_end.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder9 != null) {
              inputIndex9 = mDecoder9.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder10 != null) {
              inputIndex10 = mDecoder10.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder11 != null) {
              inputIndex11 = mDecoder11.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder12 != null) {
              inputIndex12 = mDecoder12.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder13 != null) {
              inputIndex13 = mDecoder13.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder14 != null) {
              inputIndex14 = mDecoder14.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder15 != null) {
              inputIndex15 = mDecoder15.dequeueInputBuffer(TIMEOUT_US_OUT);
            }

            if (mDecoder16 != null) {
              inputIndex16 = mDecoder16.dequeueInputBuffer(TIMEOUT_US_OUT);
            }
            // Only track 16's input index gates the round. If mDecoder16 has no free input buffer
            // within TIMEOUT_US_OUT, the whole round restarts. With mDecoder16 null, inputIndex16
            // stays -1 and no round ever gets past here. Together with mixing only on track-16
            // output, this makes track 16 set the pace for every other track.
            if (inputIndex16 < 0) {
              continue;
            }
            //=-=============上面是取索引
            if (mDecoder != null) {
              inputBuffer = mDecoder.getInputBuffer(inputIndex);
            }

            if (mDecoder2 != null) {
              inputBuffer2 = mDecoder2.getInputBuffer(inputIndex2);
            }
            if (mDecoder3 != null) {
              inputBuffer3 = mDecoder3.getInputBuffer(inputIndex3);
            }
            if (mDecoder4 != null) {
              inputBuffer4 = mDecoder4.getInputBuffer(inputIndex4);
            }
            if (mDecoder5 != null) {
              inputBuffer5 = mDecoder5.getInputBuffer(inputIndex5);
            }
            if (mDecoder6 != null) {
              inputBuffer6 = mDecoder6.getInputBuffer(inputIndex6);
            }
            if (mDecoder7 != null) {
              inputBuffer7 = mDecoder7.getInputBuffer(inputIndex7);
            }
            if (mDecoder_end != null) {
              inputBuffer8 = mDecoder_end.getInputBuffer(inputIndex8);
            }
            if (mDecoder9 != null) {
              inputBuffer9 = mDecoder9.getInputBuffer(inputIndex9);
            }
            if (mDecoder10 != null) {
              inputBuffer10 = mDecoder10.getInputBuffer(inputIndex10);
            }
            if (mDecoder11 != null) {
              inputBuffer11 = mDecoder11.getInputBuffer(inputIndex11);
            }
            if (mDecoder12 != null) {
              inputBuffer12 = mDecoder12.getInputBuffer(inputIndex12);
            }
            if (mDecoder13 != null) {
              inputBuffer13 = mDecoder13.getInputBuffer(inputIndex13);
            }
            if (mDecoder14 != null) {
              inputBuffer14 = mDecoder14.getInputBuffer(inputIndex14);
            }
            if (mDecoder15 != null) {
              inputBuffer15 = mDecoder15.getInputBuffer(inputIndex15);
            }
            if (mDecoder16 != null) {
              inputBuffer16 = mDecoder16.getInputBuffer(inputIndex16);
            }

            int sampleSize = -1;
            int sampleSize2 = -1;
            int sampleSize3 = -1;
            int sampleSize4 = -1;
            int sampleSize5 = -1;
            int sampleSize6 = -1;
            int sampleSize7 = -1;
            int sampleSize8 = -1;
            int sampleSize9 = -1;
            int sampleSize10 = -1;
            int sampleSize11 = -1;
            int sampleSize12 = -1;
            int sampleSize13 = -1;
            int sampleSize14 = -1;
            int sampleSize15 = -1;
            int sampleSize16 = -1;

            if (mExtractor != null) {
              // readSampleData writes at offset 0 and returns -1 once the extractor has no more
              // samples. A null extractor leaves the size at -1.
              sampleSize = mExtractor.readSampleData(inputBuffer, 0);
            }

            if (mExtractor2 != null) {
              sampleSize2 = mExtractor2.readSampleData(inputBuffer2, 0);
            }
            if (mExtractor3 != null) {
              sampleSize3 = mExtractor3.readSampleData(inputBuffer3, 0);
            }
            if (mExtractor4 != null) {
              sampleSize4 = mExtractor4.readSampleData(inputBuffer4, 0);
            }
            if (mExtractor5 != null) {
              sampleSize5 = mExtractor5.readSampleData(inputBuffer5, 0);
            }
            if (mExtractor6 != null) {
              sampleSize6 = mExtractor6.readSampleData(inputBuffer6, 0);
            }
            if (mExtractor7 != null) {
              sampleSize7 = mExtractor7.readSampleData(inputBuffer7, 0);
            }
            // Slot 8 pairs mExtractor8 with mDecoder_end, inputIndex8 and inputBuffer8. There is
            // no mDecoder8 field.
            if (mExtractor8 != null) {
              sampleSize8 = mExtractor8.readSampleData(inputBuffer8, 0);
            }
            if (mExtractor9 != null) {
              sampleSize9 = mExtractor9.readSampleData(inputBuffer9, 0);
            }
            if (mExtractor10 != null) {
              sampleSize10 = mExtractor10.readSampleData(inputBuffer10, 0);
            }
            if (mExtractor11 != null) {
              sampleSize11 = mExtractor11.readSampleData(inputBuffer11, 0);
            }
            if (mExtractor12 != null) {
              sampleSize12 = mExtractor12.readSampleData(inputBuffer12, 0);
            }
            if (mExtractor13 != null) {
              sampleSize13 = mExtractor13.readSampleData(inputBuffer13, 0);
            }
            if (mExtractor14 != null) {
              sampleSize14 = mExtractor14.readSampleData(inputBuffer14, 0);
            }
            if (mExtractor15 != null) {
              sampleSize15 = mExtractor15.readSampleData(inputBuffer15, 0);
            }
            if (mExtractor16 != null) {
              sampleSize16 = mExtractor16.readSampleData(inputBuffer16, 0);
            }
            // End of input is judged from track 16 alone. Every decoder then gets an empty buffer
            // with timestamp 0. Tracks 1 to 7 and mDecoder_end are flagged BUFFER_FLAG_KEY_FRAME,
            // while tracks 9 to 16 are flagged BUFFER_FLAG_END_OF_STREAM.
            if (sampleSize16 < 0) {
              if (mDecoder != null) {
                // Empty buffer with size 0 and timestamp 0.
                mDecoder.queueInputBuffer(inputIndex, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder2 != null) {
                mDecoder2.queueInputBuffer(inputIndex2, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder3 != null) {
                mDecoder3.queueInputBuffer(inputIndex3, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder4 != null) {
                mDecoder4.queueInputBuffer(inputIndex4, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder5 != null) {
                mDecoder5.queueInputBuffer(inputIndex5, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }

              if (mDecoder6 != null) {
                mDecoder6.queueInputBuffer(inputIndex6, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder7 != null) {
                mDecoder7.queueInputBuffer(inputIndex7, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder_end != null) {
                mDecoder_end.queueInputBuffer(inputIndex8, 0, 0, 0l, MediaCodec.BUFFER_FLAG_KEY_FRAME);
              }
              if (mDecoder9 != null) {
                mDecoder9.queueInputBuffer(inputIndex9, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder10 != null) {
                mDecoder10.queueInputBuffer(inputIndex10, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder11 != null) {
                mDecoder11.queueInputBuffer(inputIndex11, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder12 != null) {
                mDecoder12.queueInputBuffer(inputIndex12, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }

              if (mDecoder13 != null) {
                mDecoder13.queueInputBuffer(inputIndex13, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder14 != null) {
                mDecoder14.queueInputBuffer(inputIndex14, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
              if (mDecoder15 != null) {
                mDecoder15.queueInputBuffer(inputIndex15, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }

              if (mDecoder16 != null) {
                mDecoder16.queueInputBuffer(inputIndex16, 0, 0, 0l, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
              }
            } else {
              //mExtractor是MediaExtractor，MediaExtractor简单点说是读取器，默认情况下，它读取帧是解复用段的。
              // 所以这里mDecoder就是从这个读取器取得帧数据，然后再发送过去
              if (mDecoder != null) {
                //queueInputBuffer()函数表示mDecoder把输入数据inputBuffer塞到输入队列中;
                // getSampleTime是取当前帧的pts，advance()移到下一帧
                mDecoder.queueInputBuffer(inputIndex, 0, sampleSize, mExtractor.getSampleTime(), 0);
                // advance() comes after getSampleTime() so the queued timestamp belongs to the
                // sample just read. Swapping them would stamp each buffer with the next sample's
                // time.
                mExtractor.advance();
              }
              if (mDecoder2 != null) {
                mDecoder2.queueInputBuffer(inputIndex2, 0, sampleSize2, mExtractor2.getSampleTime(), 0);
                mExtractor2.advance();
              }
              if (mDecoder3 != null) {
                mDecoder3.queueInputBuffer(inputIndex3, 0, sampleSize3, mExtractor3.getSampleTime(), 0);
                mExtractor3.advance();
              }
              if (mDecoder4 != null) {
                mDecoder4.queueInputBuffer(inputIndex4, 0, sampleSize4, mExtractor4.getSampleTime(), 0);
                mExtractor4.advance();
              }
              if (mDecoder5 != null) {
                mDecoder5.queueInputBuffer(inputIndex5, 0, sampleSize5, mExtractor5.getSampleTime(), 0);
                mExtractor5.advance();
              }

              if (mDecoder6 != null) {
                mDecoder6.queueInputBuffer(inputIndex6, 0, sampleSize6, mExtractor6.getSampleTime(), 0);
                mExtractor6.advance();
              }
              if (mDecoder7 != null) {
                mDecoder7.queueInputBuffer(inputIndex7, 0, sampleSize7, mExtractor7.getSampleTime(), 0);
                mExtractor7.advance();
              }
              if (mDecoder_end != null) {
                mDecoder_end.queueInputBuffer(inputIndex8, 0, sampleSize8, mExtractor8.getSampleTime(), 0);
                mExtractor8.advance();
              }
              if (mDecoder9 != null) {
                mDecoder9.queueInputBuffer(inputIndex9, 0, sampleSize9, mExtractor9.getSampleTime(), 0);
                mExtractor9.advance();
              }
              if (mDecoder10 != null) {
                mDecoder10.queueInputBuffer(inputIndex10, 0, sampleSize10, mExtractor10.getSampleTime(), 0);
                mExtractor10.advance();
              }
              if (mDecoder11 != null) {
                mDecoder11.queueInputBuffer(inputIndex11, 0, sampleSize11, mExtractor11.getSampleTime(), 0);
                mExtractor11.advance();
              }
              if (mDecoder12 != null) {
                mDecoder12.queueInputBuffer(inputIndex12, 0, sampleSize12, mExtractor12.getSampleTime(), 0);
                mExtractor12.advance();
              }
              if (mDecoder13 != null) {
                mDecoder13.queueInputBuffer(inputIndex13, 0, sampleSize13, mExtractor13.getSampleTime(), 0);
                mExtractor13.advance();
              }
              if (mDecoder14 != null) {
                mDecoder14.queueInputBuffer(inputIndex14, 0, sampleSize14, mExtractor14.getSampleTime(), 0);
                mExtractor14.advance();
              }
              if (mDecoder15 != null) {
                mDecoder15.queueInputBuffer(inputIndex15, 0, sampleSize15, mExtractor15.getSampleTime(), 0);
                mExtractor15.advance();
              }
              if (mDecoder16 != null) {
                mDecoder16.queueInputBuffer(inputIndex16, 0, sampleSize16, mExtractor16.getSampleTime(), 0);
                mExtractor16.advance();
              }
            }

            // ===============上面是把音频数据塞到输入缓冲区里
            // ===============下面是解码

            if (mDecoder2 != null) {
              // Only one output buffer is taken per decoder per round, and further ready frames
              // wait for later rounds. Each call may wait up to TIMEOUT_US, 10 ms.
              int outIndex = mDecoder2.dequeueOutputBuffer(bufferInfo2, TIMEOUT_US);
              switch (outIndex) {
                // Status codes carry no frame. chunk22 keeps the frame from an earlier round, or
                // stays null.
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder2.getOutputBuffer(outIndex);
                  // bufferInfo2.size was set by the dequeueOutputBuffer call above, so the copy
                  // holds exactly this frame's bytes. The copy is taken before releaseOutputBuffer
                  // because the decoder may reuse the buffer once it is released.
                  byte[] outData = new byte[bufferInfo2.size];
                  buffer.get(outData);
                  chunk22 = outData;
                  buffer.clear();

                  try {
                    mDecoder2.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder3 != null) {
              int outIndex = mDecoder3.dequeueOutputBuffer(bufferInfo3, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder3.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo3.size];
                  buffer.get(outData);
                  chunk33 = outData;
                  buffer.clear();

                  try {
                    mDecoder3.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder4 != null) {
              int outIndex = mDecoder4.dequeueOutputBuffer(bufferInfo4, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder4.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo4.size];
                  buffer.get(outData);
                  chunk44 = outData;
                  buffer.clear();

                  try {
                    mDecoder4.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder5 != null) {
              int outIndex = mDecoder5.dequeueOutputBuffer(bufferInfo5, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder5.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo5.size];
                  buffer.get(outData);
                  chunk55 = outData;
                  buffer.clear();

                  try {
                    mDecoder5.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder6 != null) {
              int outIndex = mDecoder6.dequeueOutputBuffer(bufferInfo6, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder6.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo6.size];
                  buffer.get(outData);
                  chunk66 = outData;
                  buffer.clear();

                  try {
                    mDecoder6.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder7 != null) {
              int outIndex = mDecoder7.dequeueOutputBuffer(bufferInfo7, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder7.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo7.size];
                  buffer.get(outData);
                  chunk77 = outData;

                  buffer.clear();
                  try {
                    mDecoder7.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }
            // Track 1 is drained after track 7, and track 9 after track 15. The order among tracks
            // 1 to 15 does not affect the mix, since the stored chunks are only read after all of
            // them are drained.
            if (mDecoder != null) {
              int outIndex = mDecoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  // 10000μs = 10ms没有取到数据
                  break;

                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;

                default:
                  //dequeueOutputBuffer 获取解码好的数据,
                  ByteBuffer buffer = mDecoder.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo.size];
                  buffer.get(outData);
                  chunk11 = outData;

                  buffer.clear();

                  try {
                    mDecoder.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder_end != null) {
              int outIndex = mDecoder_end.dequeueOutputBuffer(bufferInfo8, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder_end.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo8.size];
                  buffer.get(outData);
                  chunk88 = outData;

                  buffer.clear();
                  try {
                    mDecoder_end.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder10 != null) {
              int outIndex = mDecoder10.dequeueOutputBuffer(bufferInfo10, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder10.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo10.size];
                  buffer.get(outData);
                  chunk_10 = outData;

                  buffer.clear();
                  try {
                    mDecoder10.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder11 != null) {
              int outIndex = mDecoder11.dequeueOutputBuffer(bufferInfo11, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder11.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo11.size];
                  buffer.get(outData);
                  chunk_11 = outData;

                  buffer.clear();

                  try {
                    mDecoder11.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder12 != null) {
              int outIndex = mDecoder12.dequeueOutputBuffer(bufferInfo12, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder12.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo12.size];
                  buffer.get(outData);
                  chunk_12 = outData;

                  buffer.clear();

                  try {
                    mDecoder12.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder13 != null) {
              int outIndex = mDecoder13.dequeueOutputBuffer(bufferInfo13, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder13.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo13.size];
                  buffer.get(outData);
                  chunk_13 = outData;

                  buffer.clear();

                  try {
                    mDecoder13.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder14 != null) {
              int outIndex = mDecoder14.dequeueOutputBuffer(bufferInfo14, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder14.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo14.size];
                  buffer.get(outData);
                  chunk_14 = outData;

                  buffer.clear();
                  try {
                    mDecoder14.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder15 != null) {
              int outIndex = mDecoder15.dequeueOutputBuffer(bufferInfo15, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder15.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo15.size];
                  buffer.get(outData);
                  chunk_15 = outData;

                  buffer.clear();

                  try {
                    mDecoder15.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            if (mDecoder9 != null) {
              int outIndex = mDecoder9.dequeueOutputBuffer(bufferInfo9, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder9.getOutputBuffer(outIndex);
                  byte[] outData = new byte[bufferInfo9.size];
                  buffer.get(outData);
                  chunk_99 = outData;

                  buffer.clear();

                  try {
                    mDecoder9.releaseOutputBuffer(outIndex, false);
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  break;
              }
            }

            // Track 16 is drained last because its output triggers the mix. By then every other
            // track has stored its newest frame for this round. A track that gave no output this
            // round is mixed with its previous frame.
            if (mDecoder16 != null) {
              int outIndex = mDecoder16.dequeueOutputBuffer(bufferInfo16, TIMEOUT_US);
              switch (outIndex) {
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                  break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                  break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                  break;
                default:
                  ByteBuffer buffer = mDecoder16.getOutputBuffer(outIndex);
                  // outData is a private copy, so it stays valid in haps8 after the buffer is
                  // released below.
                  byte[] outData = new byte[bufferInfo16.size];
                  buffer.get(outData);
                  buffer.clear();

                  try {
                    if (mDecoder16 != null) {
                      mDecoder16.releaseOutputBuffer(outIndex, false);
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                  }

                  // The list uses "2222" as its separator. "1_x22223_y" becomes "1_x|3_y", and
                  // "22221_x" becomes "|1_x", then "1_x" once the leading separator is cut. Two
                  // adjacent separators become "||" and are deleted together, which joins the
                  // neighbouring entries. The equals("") guard keeps substring(0, 1) from throwing
                  // on an empty list. If onlist is null this line throws, the outer catch ends the
                  // round, and this track-16 frame is not mixed.
                  String onlist_ = onlist.replace("2222", "|").replace("||", "");
                  if (!onlist_.equals("")) {
                    if (onlist_.substring(0, 1).equals("|")) {
                      onlist_ = onlist_.substring(1, onlist_.length());
                    }
                  }

                  // 混音帧数未到 start_closetime 对应的帧数前加入 16_09，之后除非 getByUser_jpq() 为真否则去掉
                  if (curr_mix_fream < start_closetime / n_frame) {
                    if (!onlist_.contains("16_09")) {
                      // On an empty list this gives "|16_09". The split then yields an empty first
                      // entry, which matches no track and is ignored.
                      onlist_ = onlist_ + "|16_09";
                    }
                  } else if (!getByUser_jpq()) {
                    // getByUser_jpq() is already false on this path, so this test reduces to
                    // onlist_ not being exactly "16_09". A list made of "16_09" alone is kept as
                    // is. The two patterns only strip the entry when a separator sits next to it.
                    if (!onlist_.equals("16_09") || getByUser_jpq()) {
                      onlist_ = onlist_.replaceAll("\\|16_09", "").replaceAll("16_09\\|", "");
                    }
                  }

                  // Each entry selects one track for this mix. Only tracks listed here reach the
                  // mixer, even if other decoders are running.
                  String[] cc = onlist_.split("\\|");
                  HashMap<String, byte[]> haps8 = new HashMap<String, byte[]>();
                  for (int i = 0; i < cc.length; i++) {
                    String rep = cc[i].split("\\|")[0];
                    // The track number is the text before the first "_". "16_09" gives "16", which
                    // maps to this round's track-16 frame in outData. "8" maps to chunk88 from
                    // mDecoder_end, and "9" maps to chunk_99. Unknown numbers are skipped, and a
                    // repeated number just writes the same entry again. A value is null if that
                    // track has not produced output yet.
                    String re1 = rep.split("_")[0];
                    if (re1.equals("1")) {
                      haps8.put("1", chunk11);
                    } else if (re1.equals("2")) {
                      haps8.put("2", chunk22);
                    } else if (re1.equals("3")) {
                      haps8.put("3", chunk33);
                    } else if (re1.equals("4")) {
                      haps8.put("4", chunk44);
                    } else if (re1.equals("5")) {
                      haps8.put("5", chunk55);
                    } else if (re1.equals("6")) {
                      haps8.put("6", chunk66);
                    } else if (re1.equals("7")) {
                      haps8.put("7", chunk77);
                    } else if (re1.equals("8")) {
                      haps8.put("8", chunk88);
                    } else if (re1.equals("10")) {
                      haps8.put("10", chunk_10);
                    } else if (re1.equals("11")) {
                      haps8.put("11", chunk_11);
                    } else if (re1.equals("12")) {
                      haps8.put("12", chunk_12);
                    } else if (re1.equals("13")) {
                      haps8.put("13", chunk_13);
                    } else if (re1.equals("14")) {
                      haps8.put("14", chunk_14);
                    } else if (re1.equals("15")) {
                      haps8.put("15", chunk_15);
                    } else if (re1.equals("16")) {
                      haps8.put("16", outData);
                    } else if (re1.equals("9")) {
                      haps8.put("9", chunk_99);
                    }

                  }
                  byte[] mixRawAudioBytes = mixRawAudioBytes_track_all(haps8, tracktone_onff_);

                  // mixqueue is unbounded, so offer always succeeds; only the size check at the
                  // top of the loop limits it. curr_mix_fream counts mixed frames only, which is
                  // the number of track-16 output frames.
                  this.mixqueue.offer(mixRawAudioBytes);
                  curr_mix_fream += 1;

                  break;
              }
            }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
