/* Replaces the native message builder behind com.message.build.MessageBuilderAPI: builds the signalling JSON from its arguments. */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define F(n, ...) JNIEXPORT jstring JNICALL Java_com_message_build_MessageBuilderAPI_##n(JNIEnv *e, jobject o, ##__VA_ARGS__)
#define HEAD "{\"head\":{\"seq\":%d,\"type\":%d,\"status\":0},\"body\":"
#define B(v) ((v) ? "true" : "false")
typedef struct { char *p[8]; int n; } Arena;
static int seq = 1;

/* A string argument as JSON string content: quotes and backslashes escaped, whitespace dropped, null as "". */
static const char *S(JNIEnv *e, Arena *a, jstring s) {
	const char *u = s ? (*e)->GetStringUTFChars(e, s, 0) : "";
	char *r = malloc(2 * strlen(u) + 1), *q = r;
	for (const char *c = u; *c; c++) {
		if (*c == ' ' || *c == '\t' || *c == '\n' || *c == '\r') continue;
		if (*c == '"' || *c == '\\') *q++ = '\\';
		*q++ = *c;
	}
	*q = 0;
	if (s) (*e)->ReleaseStringUTFChars(e, s, u);
	return a->p[a->n++] = r;
}
static jstring R(JNIEnv *e, Arena *a, const char *fmt, ...) {
	va_list v;
	va_start(v, fmt);
	int n = vsnprintf(0, 0, fmt, v);
	va_end(v);
	char *b = malloc(n + 1);
	va_start(v, fmt);
	vsnprintf(b, n + 1, fmt, v);
	va_end(v);
	jstring r = (*e)->NewStringUTF(e, b);
	free(b);
	while (a->n) free(a->p[--a->n]);
	return r;
}
static int next(void) { return __sync_fetch_and_add(&seq, 1); }
static jstring head(JNIEnv *e, int type, jstring v) {
	Arena a = {0};
	return R(e, &a, HEAD "{\"srcaccount\":\"%s\"}}", next(), type, S(e, &a, v));
}
static jstring wrap(JNIEnv *e, jstring param, jstring data) {
	Arena a = {0};
	return R(e, &a, HEAD "{\"data\":\"%s\",\"destaccount\":\"%s\",\"datatype\":0}}", next(), 4, S(e, &a, param), S(e, &a, data));
}

F(buildLoginMessage, jstring id) { return head(e, 2, id); }
F(buildLoginoutMessage, jstring id) { return head(e, 5, id); }
F(buildQueryMessage, jstring phone) {
	Arena a = {0};
	return R(e, &a, HEAD "{\"destaccount\":\"%s\"}}", next(), 3, S(e, &a, phone));
}
F(buildUDPMessage, jint step, jstring id) { return head(e, step, id); }
F(buildCalloutMessage, jstring from, jstring to, jint bakport, jstring relayip, jint relayport, jstring ip, jint port,
		jstring ip2, jint port2, jboolean video, jint destssid, jint srcssid) {
	Arena a = {0};
	return R(e, &a, "{\"type\":1024,\"destaccount\":\"%s\",\"srcaccount\":\"%s\",\"bakport\":%d,\"relayip\":\"%s\",\"relayport\":%d,"
		"\"peerInterIP\":\"%s\",\"peerInterPort\":%d,\"peerLocalIP\":\"%s\",\"peerLocalPort\":%d,\"useVideo\":%s,\"destssid\":%d,\"srcssid\":%d}",
		S(e, &a, from), S(e, &a, to), bakport, S(e, &a, relayip), relayport, S(e, &a, ip), port, S(e, &a, ip2), port2, B(video), destssid, srcssid);
}
F(buildAnswerMessage, jstring from, jstring to, jstring relayip, jint relayport, jstring ip, jint port,
		jstring ip2, jint port2, jboolean video, jint destssid, jint srcssid) {
	Arena a = {0};
	return R(e, &a, "{\"type\":4096,\"destaccount\":\"%s\",\"srcaccount\":\"%s\",\"relayip\":\"%s\",\"relayport\":%d,"
		"\"peerInterIP\":\"%s\",\"peerInterPort\":%d,\"peerLocalIP\":\"%s\",\"peerLocalPort\":%d,\"useVideo\":%s,\"destssid\":%d,\"srcssid\":%d}",
		S(e, &a, from), S(e, &a, to), S(e, &a, relayip), relayport, S(e, &a, ip), port, S(e, &a, ip2), port2, B(video), destssid, srcssid);
}
/* (reason, peer, self): the sender goes in destaccount, as receivers check. */
F(buildRefuseMessage, jstring reason, jstring peer, jstring self) {
	Arena a = {0};
	return R(e, &a, "{\"type\":2048,\"destaccount\":\"%s\",\"srcaccount\":\"%s\",\"description\":\"%s\"}",
		S(e, &a, self), S(e, &a, peer), S(e, &a, reason));
}
F(buildCalloutMessageWithData, jstring param, jstring data) { return wrap(e, param, data); }
F(buildAnswerMessageWithData, jstring param, jstring data) { return wrap(e, param, data); }
F(buildRefuseMessageWithData, jstring param, jstring data) { return wrap(e, param, data); }
