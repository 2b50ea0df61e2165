/* Stand-in for the native tun2socks executable (libtun2socks.so) that the engine starts: it takes
 * the tun fd the service sends over --sock-path and holds it until it is killed. It moves no
 * packets. */
#include <stdio.h>
#include <string.h>
#include <unistd.h>
#include <sys/socket.h>
#include <sys/un.h>

int main(int argc, char **argv) {
    const char *path = NULL;
    for (int i = 1; i + 1 < argc; i++)
        if (strcmp(argv[i], "--sock-path") == 0) path = argv[i + 1];
    if (path == NULL) {
        fprintf(stderr, "no --sock-path\n");
        return 1;
    }
    struct sockaddr_un addr;
    memset(&addr, 0, sizeof(addr));
    addr.sun_family = AF_UNIX;
    strncpy(addr.sun_path, path, sizeof(addr.sun_path) - 1);
    unlink(path);
    int server = socket(AF_UNIX, SOCK_STREAM, 0);
    if (server < 0 || bind(server, (struct sockaddr *) &addr, sizeof(addr)) < 0 || listen(server, 1) < 0) {
        perror("sock-path");
        return 1;
    }
    int conn = accept(server, NULL, NULL);
    if (conn < 0) {
        perror("accept");
        return 1;
    }
    char data;
    struct iovec iov = {&data, 1};
    char control[CMSG_SPACE(sizeof(int))];
    struct msghdr msg;
    memset(&msg, 0, sizeof(msg));
    msg.msg_iov = &iov;
    msg.msg_iovlen = 1;
    msg.msg_control = control;
    msg.msg_controllen = sizeof(control);
    if (recvmsg(conn, &msg, 0) <= 0) {
        perror("recvmsg");
        return 1;
    }
    struct cmsghdr *cmsg = CMSG_FIRSTHDR(&msg);
    int tun = -1;
    if (cmsg && cmsg->cmsg_type == SCM_RIGHTS) memcpy(&tun, CMSG_DATA(cmsg), sizeof(int));
    printf("tun fd %d\n", tun);
    fflush(stdout);
    close(conn);
    close(server);
    for (;;) pause();
}
