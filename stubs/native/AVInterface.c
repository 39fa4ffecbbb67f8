/* Stands in for the native media engine behind com.cyderex.AVInterfaceAPI: no device, it reports success and received media while media runs. */
#include <jni.h>
#include <unistd.h>
#include <arpa/inet.h>
#include <sys/socket.h>

#define F(r, n, ...) JNIEXPORT r JNICALL Java_com_cyderex_AVInterfaceAPI_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
static volatile int localPort, media;

static jfieldID fid(JNIEnv *e, jobject ob, const char *f, const char *s) {
	return (*e)->GetFieldID(e, (*e)->GetObjectClass(e, ob), f, s);
}
static jboolean has(JNIEnv *e, jobject ob, const char *f) {
	jstring s = (*e)->GetObjectField(e, ob, fid(e, ob, f, "Ljava/lang/String;"));
	return s && (*e)->GetStringUTFLength(e, s) > 0;
}

F(jint, MediaInit, jobject ctx, jint h) { return 0; }
F(jboolean, OpenNetWork, jint port) { localPort = port; return JNI_TRUE; }
/* The public address is the local one that routes to the probe (no NAT here), on the OpenNetWork port. */
F(jint, GetSelfInterAddr, jstring ip, jint port, jobject out) {
	char buf[INET_ADDRSTRLEN] = "127.0.0.1";
	const char *s = ip ? (*e)->GetStringUTFChars(e, ip, 0) : 0;
	struct sockaddr_in a = {0};
	socklen_t n = sizeof a;
	int fd = socket(AF_INET, SOCK_DGRAM, 0);
	a.sin_family = AF_INET;
	a.sin_port = htons(port);
	if (s && inet_pton(AF_INET, s, &a.sin_addr) == 1 && connect(fd, (struct sockaddr *)&a, n) == 0
			&& getsockname(fd, (struct sockaddr *)&a, &n) == 0)
		inet_ntop(AF_INET, &a.sin_addr, buf, sizeof buf);
	close(fd);
	if (s) (*e)->ReleaseStringUTFChars(e, ip, s);
	(*e)->SetObjectField(e, out, fid(e, out, "interIP", "Ljava/lang/String;"), (*e)->NewStringUTF(e, buf));
	(*e)->SetIntField(e, out, fid(e, out, "interport", "I"), localPort);
	return 0;
}
/* Every route the peer offered counts as reachable; callers take local, then public, then relay. */
F(jint, GetP2PPeer, jobject p, jboolean ready) {
	jboolean l = (*e)->GetBooleanField(e, p, fid(e, p, "localEnble", "Z")) && has(e, p, "otherLocalIP");
	jboolean i = has(e, p, "otherInterIP"), f = has(e, p, "otherForwardIP");
	(*e)->SetBooleanField(e, p, fid(e, p, "islocal", "Z"), l);
	(*e)->SetBooleanField(e, p, fid(e, p, "isInter", "Z"), i);
	(*e)->SetBooleanField(e, p, fid(e, p, "isforward", "Z"), f);
	return l || i || f ? 0 : -1;
}
F(jint, StopDetect) { return 0; }
F(jint, SendUserData, jbyteArray d, jint len, jstring ip, jint port) { return len; }
F(jboolean, StartVoeMedia, jstring ip, jint port, jobject v) { media = 1; return JNI_TRUE; }
F(jboolean, StartVieMedia, jstring ip, jint port, jobject vi, jobject v) { media = 1; return JNI_TRUE; }
F(jint, VieAddRemoteRender, jobject v, jfloat l, jfloat t, jfloat r, jfloat b, jfloat m) { return 0; }
F(jboolean, StopVoeMedia) { media = 0; return JNI_TRUE; }
F(jboolean, StopVieMedia) { media = 0; return JNI_TRUE; }
F(jboolean, CloseNetWork) { media = 0; return JNI_TRUE; }
F(jboolean, Terminate) { media = 0; return JNI_TRUE; }
F(jint, StartCamera, jint i) { return 0; }
F(jint, StopCamera) { return 0; }
F(jint, SwitchCamera, jint i) { return 0; }
F(jint, ConnectCaptureDevice) { return 0; }
F(jint, VieGetCameraOrientation, jint i) { return 0; }
F(jint, VieSetRotation, jint r) { return 0; }
F(jint, SetMuteEnble, jint i, jboolean on) { return 0; }
F(jint, SetVoEControlParameters, jobject p) { return 0; }
/* Bytes received in the last second: a steady stream while media runs. */
F(jint, GetTopMediaDataSize) { return media ? 20000 : 0; }
