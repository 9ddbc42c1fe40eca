// Stand-in for the app's native "soundtouch" library (libsoundtouch.so), which cannot be had: the 11 native methods of
// com.dordetro.uniplugin.SoundTouch over Debian's libSoundTouch, which does the real tempo and pitch work, on
// interleaved 16-bit little-endian PCM, one SoundTouch instance per handle.
#include <jni.h>
#include <soundtouch/SoundTouch.h>

#include <map>
#include <vector>

using soundtouch::SoundTouch;

struct Stream {
    SoundTouch st;
    int channels = 2;
};

static std::map<int, Stream *> streams;

static Stream *stream(int handle) {
    Stream *&s = streams[handle];
    if (s == nullptr) {
        s = new Stream();
        s->st.setSampleRate(44100);
        s->st.setChannels(2);
    }
    return s;
}

// The library's FIR filter takes lengths divisible by 8; any other length keeps its default.
static void setFilterLength(Stream *s, int length) {
    if (length > 0 && length % 8 == 0) {
        s->st.setSetting(SETTING_AA_FILTER_LENGTH, length);
    }
}

#define JNI(name) JNIEXPORT JNICALL Java_com_dordetro_uniplugin_SoundTouch_##name

extern "C" {

void JNI(setup)(JNIEnv *, jclass, jint handle, jint sampleRate, jint channels, jint aaFilterLength, jfloat tempo,
                jfloat pitch) {
    delete streams[handle];
    streams[handle] = nullptr;
    Stream *s = stream(handle);
    s->channels = channels;
    s->st.setSampleRate(sampleRate);
    s->st.setChannels(channels);
    s->st.setTempo(tempo);
    s->st.setPitchSemiTones(pitch);
    setFilterLength(s, aaFilterLength);
}

void JNI(clearBytes)(JNIEnv *, jclass, jint handle) {
    stream(handle)->st.clear();
}

void JNI(finish)(JNIEnv *, jclass, jint handle, jint) {
    stream(handle)->st.flush();
}

void JNI(putBytes)(JNIEnv *env, jclass, jint handle, jbyteArray buffer, jint length) {
    Stream *s = stream(handle);
    std::vector<jbyte> bytes(length);
    env->GetByteArrayRegion(buffer, 0, length, bytes.data());
    int n = length / 2;
    std::vector<float> samples(n);
    for (int i = 0; i < n; i++) {
        short v = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
        samples[i] = v / 32768.0f;
    }
    s->st.putSamples(samples.data(), n / s->channels);
}

jint JNI(getBytes)(JNIEnv *env, jclass, jint handle, jbyteArray buffer, jint length) {
    Stream *s = stream(handle);
    int frames = length / 2 / s->channels;
    std::vector<float> samples(frames * s->channels);
    int got = s->st.receiveSamples(samples.data(), frames) * s->channels;
    std::vector<jbyte> bytes(got * 2);
    for (int i = 0; i < got; i++) {
        float f = samples[i] * 32768.0f;
        short v = f > 32767.0f ? 32767 : (f < -32768.0f ? -32768 : (short) f);
        bytes[2 * i] = (jbyte) (v & 0xff);
        bytes[2 * i + 1] = (jbyte) ((v >> 8) & 0xff);
    }
    env->SetByteArrayRegion(buffer, 0, got * 2, bytes.data());
    return got * 2;
}

jlong JNI(getOutputBufferSize)(JNIEnv *, jclass, jint handle) {
    Stream *s = stream(handle);
    return (jlong) s->st.numSamples() * s->channels * 2;
}

void JNI(setAAFILTERLENGTH)(JNIEnv *, jclass, jint handle, jint length) {
    setFilterLength(stream(handle), length);
}

void JNI(setPitchSemi)(JNIEnv *, jclass, jint handle, jfloat pitch) {
    stream(handle)->st.setPitchSemiTones(pitch);
}

void JNI(setSETTINGSEEKWINDOWMS)(JNIEnv *, jclass, jint handle, jint ms) {
    stream(handle)->st.setSetting(SETTING_SEEKWINDOW_MS, ms);
}

void JNI(setSETTINGSEQUENCEMS)(JNIEnv *, jclass, jint handle, jint ms) {
    stream(handle)->st.setSetting(SETTING_SEQUENCE_MS, ms);
}

void JNI(setTempo)(JNIEnv *, jclass, jint handle, jfloat tempo) {
    stream(handle)->st.setTempo(tempo);
}
}
