/* Stand-in for pdnsd (libpdnsd.so), which is not served: reads the config the engine writes
 * (-c file, PdnsdProcess), takes DNS queries over UDP on the global section's server_port and
 * forwards each over TCP (query_method tcp_only) to the first server section's ip and port,
 * ss-tunnel's port, and returns the answer. The global server_ip is the tun's gateway address,
 * which only the device has: where this host lacks it, it listens on the loopback. No cache, no
 * other server sections and no rr records. */
#include <arpa/inet.h>
#include <ctype.h>
#include <errno.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

/* The value of the first "key = value;" at or after from (the first of a list), or NULL. */
static const char *value(const char *from, const char *key, char *out, size_t n) {
    size_t k = strlen(key);
    for (const char *p = strstr(from, key); p; p = strstr(p + 1, key)) {
        if (p > from && (isalnum((unsigned char)p[-1]) || p[-1] == '_')) continue;
        const char *v = p + k;
        while (*v == ' ' || *v == '\t') v++;
        if (*v++ != '=') continue;
        while (*v == ' ' || *v == '\t') v++;
        size_t len = strcspn(v, ",;}\n");
        while (len > 0 && isspace((unsigned char)v[len - 1])) len--;
        if (len >= n) len = n - 1;
        memcpy(out, v, len);
        out[len] = 0;
        return out;
    }
    return NULL;
}

static int all(int fd, unsigned char *buf, size_t n, int sending) {
    for (size_t done = 0; done < n;) {
        ssize_t r = sending ? send(fd, buf + done, n - done, MSG_NOSIGNAL) : recv(fd, buf + done, n - done, 0);
        if (r <= 0) return 0;
        done += r;
    }
    return 1;
}

int main(int argc, char **argv) {
    static char conf[65536];
    static unsigned char buf[2 + 65535];
    char ip[64], port[16], up_ip[64], up_port[16], timeout[16] = "5";
    const char *path = NULL, *section;
    for (int i = 1; i + 1 < argc; i++)
        if (strcmp(argv[i], "-c") == 0) path = argv[i + 1];
    FILE *f = path ? fopen(path, "r") : NULL;
    if (f == NULL) {
        fprintf(stderr, "no config (-c file)\n");
        return 1;
    }
    conf[fread(conf, 1, sizeof(conf) - 1, f)] = 0;
    fclose(f);
    section = strstr(conf, "server {");
    if (!value(conf, "server_ip", ip, sizeof(ip)) || !value(conf, "server_port", port, sizeof(port))
            || !section || !value(section, "ip", up_ip, sizeof(up_ip)) || !value(section, "port", up_port, sizeof(up_port))) {
        fprintf(stderr, "config lacks server_ip, server_port or a server section's ip and port\n");
        return 1;
    }
    value(section, "timeout", timeout, sizeof(timeout));

    struct sockaddr_in addr = {.sin_family = AF_INET, .sin_port = htons(atoi(port))};
    struct sockaddr_in up = {.sin_family = AF_INET, .sin_port = htons(atoi(up_port))};
    int udp = socket(AF_INET, SOCK_DGRAM, 0);
    if (inet_pton(AF_INET, ip, &addr.sin_addr) != 1 || inet_pton(AF_INET, up_ip, &up.sin_addr) != 1) {
        fprintf(stderr, "bad address %s or %s\n", ip, up_ip);
        return 1;
    }
    int bound = bind(udp, (struct sockaddr *)&addr, sizeof(addr)) == 0;
    if (!bound && errno == EADDRNOTAVAIL) {
        addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
        bound = bind(udp, (struct sockaddr *)&addr, sizeof(addr)) == 0;
    }
    if (!bound) {
        perror("bind");
        return 1;
    }
    printf("listening on udp %s:%s, upstream tcp %s:%s\n", inet_ntoa(addr.sin_addr), port, up_ip, up_port);
    fflush(stdout);
    struct timeval tv = {.tv_sec = atoi(timeout)};
    for (;;) {
        struct sockaddr_in from;
        socklen_t fromlen = sizeof(from);
        ssize_t n = recvfrom(udp, buf + 2, sizeof(buf) - 2, 0, (struct sockaddr *)&from, &fromlen);
        if (n <= 0) continue;
        buf[0] = n >> 8;
        buf[1] = n & 0xff;
        int tcp = socket(AF_INET, SOCK_STREAM, 0);
        setsockopt(tcp, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
        setsockopt(tcp, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
        if (connect(tcp, (struct sockaddr *)&up, sizeof(up)) == 0 && all(tcp, buf, n + 2, 1) && all(tcp, buf, 2, 0)) {
            size_t len = buf[0] << 8 | buf[1];
            if (all(tcp, buf + 2, len, 0)) sendto(udp, buf + 2, len, 0, (struct sockaddr *)&from, fromlen);
        }
        close(tcp);
    }
}
