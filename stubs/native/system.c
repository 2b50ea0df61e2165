/* Stand-in for the app's native bridge library libsystem.so (class com.dralarex.shadowsocks.System),
 * built with the machine's gcc so the engine runs under Robolectric. */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>
#include <sys/wait.h>

/* Runs cmd through the shell and answers its exit code, -1 if it could not run. */
JNIEXPORT jint JNICALL Java_com_dralarex_shadowsocks_System_exec(JNIEnv *env, jclass cls, jstring cmd) {
    const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
    int status = system(c);
    (*env)->ReleaseStringUTFChars(env, cmd, c);
    if (status == -1 || !WIFEXITED(status)) return -1;
    return WEXITSTATUS(status);
}

/* Sends tun_fd as SCM_RIGHTS over the unix stream socket at path; 0 when sent, -1 otherwise. */
JNIEXPORT jint JNICALL Java_com_dralarex_shadowsocks_System_sendfd(JNIEnv *env, jclass cls, jint tun_fd, jstring path) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    struct sockaddr_un addr;
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    strncpy(addr.sun_path, p, sizeof(addr.sun_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, p);

    int sock = socket(AF_UNIX, SOCK_STREAM, 0);
    if (sock < 0) return -1;
    if (connect(sock, (struct sockaddr *) &addr, sizeof(addr)) < 0) {
        close(sock);
        return -1;
    }
    char data = 1;
    struct iovec iov = {&data, 1};
    char control[CMSG_SPACE(sizeof(int))];
    memset(control, 0, sizeof(control));
    struct msghdr msg;
    memset(&msg, 0, sizeof(msg));
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof(control);
    struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
    cmsg->cmsg_level = SOL_SOCKET;
    cmsg->cmsg_type = SCM_RIGHTS;
    cmsg->cmsg_len = CMSG_LEN(sizeof(int));
    memcpy(CMSG_DATA(cmsg), &tun_fd, sizeof(int));
    int ret = sendmsg(sock, &msg, 0) < 0 ? -1 : 0;
    close(sock);
    return ret;
}

JNIEXPORT jstring JNICALL Java_com_dralarex_shadowsocks_System_getABI(JNIEnv *env, jclass cls) {
#if defined(__aarch64__)
    return (*env)->NewStringUTF(env, "arm64-v8a");
#elif defined(__x86_64__)
    return (*env)->NewStringUTF(env, "x86_64");
#elif defined(__arm__)
    return (*env)->NewStringUTF(env, "armeabi-v7a");
#elif defined(__i386__)
    return (*env)->NewStringUTF(env, "x86");
#else
    return (*env)->NewStringUTF(env, "unknown");
#endif
}

JNIEXPORT void JNICALL Java_com_dralarex_shadowsocks_System_jniclose(JNIEnv *env, jclass cls, jint fd) {
    close(fd);
}
