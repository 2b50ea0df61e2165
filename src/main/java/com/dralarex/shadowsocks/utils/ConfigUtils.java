/*
 * Builds the text files that the proxy and DNS setup read: format templates for shadowsocks and
 * pdnsd configuration, and writers that turn host lists into files under Constants.Path.BASE. The
 * templates carry String.format placeholders, so whoever fills them must pass arguments in
 * placeholder order. Each writer copies a bundled asset when its list is null (configCnProxyList
 * also when it is empty).
 */
package com.dralarex.shadowsocks.utils;

import com.tordevio.core.log.LogUtils;
import com.tordevio.core.util.CollectionUtils;
import com.dralarex.shadowsocks.Constants;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

public class ConfigUtils {
    /**
     * Placeholders in order: server (%s), server_port (%d), local_port (%d), password (%s), method
     * (%s), timeout (%d); the %d slots need integral arguments or String.format throws
     * IllegalFormatConversionException. For example, ports 8388 and 1080 with timeout 600 give
     * "server_port": 8388, "local_port": 1080 and "timeout": 600.
     */
    public static String SHADOWSOCKS = "{\"server\": \"%s\", \"server_port\": %d, \"local_port\": %d, \"password\": \"%s\", \"method\":\"%s\", \"timeout\": %d}";

    //@ pdnsd 配置
    public static String PDNSD_LOCAL = "global { \n"
            + "perm_cache = 2048;\n"
            + "cache_dir = " + Constants.Path.BASE + ";" + "server_ip = %s;"
            + "server_port = %d;"
            + "query_method = tcp_only;"
            + "run_ipv4 = on;"
            + "min_ttl = 15m;"
            + "max_ttl = 1w;"
            + "timeout = 10;"
            + "daemon = off;"
            + "}"
            + "server {"
            + "label = \"local\";"
            + "ip = 127.0.0.1;"
            + "port = %d;"
            + "%s"
            + "reject_policy = negate;"
            + "reject_recursively = on;"
            + "timeout = 5;"
            + "}"
            + "rr {"
            + "name=localhost;"
            + "reverse=on;"
            + "a=127.0.0.1;"
            + "owner=localhost;"
            + "soa=localhost,root.localhost,42,86400,900,86400,86400;"
            + "}";

    /**
     * Six placeholders in order: upstream server_ip (%s), server_port (%d), local port (%d), a raw
     * fragment inserted verbatim into the first server block (%s), its include value (%s) and the
     * second server's exclude value (%s). Constants.Path.BASE is concatenated once, when
     * ConfigUtils loads, so cache_dir and protect keep the value BASE held then.
     */
    public static String PDNSD_BYPASS_NOT_CN = "global {"
            + "perm_cache = 2048;\n"
            + "cache_dir = " + Constants.Path.BASE + ";"
            + "protect = " + Constants.Path.BASE + "/protect_path;"
            + "server_ip = %s;"
            + "server_port = %d;"
            + "query_method = tcp_only;"
            + "run_ipv4 = on;"
            + "min_ttl = 15m;"
            + "max_ttl = 1w;"
            + "timeout = 10;"
            + "daemon = off;"
            + "par_queries = 2;}"

            + "server {"
            + "label = \"local\";"
            + "ip = 127.0.0.1;"
            + "port = %d;"
            + "%s"
            + "reject_policy = negate;"
            + "reject_recursively = on;"
            + "include = %s"
            + "policy = excluded;"
            + "timeout = 5;"
            + "}"
            + "server {"
            + "label = \"local\";"
            + "ip = 8.8.8.8;"
            + "port = 53;"
            + "reject = 224.0.0.0/3, ::/0;"
            + "reject_policy = negate;"
            + "reject_recursively = on;"
            + "timeout = 10;"
            + "query_method = udp_only;"
            + "policy = included;"
            + "exclude=%s}"
            + "rr {"
            + "name=localhost;"
            + "reverse=on;"
            + "a=127.0.0.1;"
            + "owner=localhost;"
            + "soa=localhost,root.localhost,42,86400,900,86400,86400;"
            + "}";

    /**
     * Also six placeholders, in a different order: server_ip (%s), server_port (%d), the first
     * server's reject (%s) and exclude (%s), then the local server port (%d) and a raw fragment
     * (%s). Unlike the other two templates, cache_dir here is a fixed literal, not
     * Constants.Path.BASE.
     */
    public static String PDNSD_DIRECT = "global {\n" +
            " perm_cache = 2048;\n" +
            " cache_dir = \"/data/com.idotools.vpn\";\n" +
            " server_ip = %s;\n" +
            " server_port = %d;\n" +
            " query_method = tcp_only;\n" +
            " run_ipv4 = on;\n" +
            " min_ttl = 15m;\n" +
            " max_ttl = 1w;\n" +
            " timeout = 10;\n" +
            " daemon = off;\n" +
            "}\n" +
            "server {\n" +
            " label = \"china-servers\";\n" +
            " ip = 223.5.5.5, 114.114.114.114;\n" +
            " timeout = 2;\n" +
            " reject = %s;\n" +
            " reject_policy = fail;\n" +
            " reject_recursively = on;\n" +
            " exclude = %s;\n" +
            " policy = included;\n" +
            " uptest = none;\n" +
            " preset = on;\n" +
            "}\n" +
            "server {\n" +
            " label = \"local-server\";\n" +
            " ip = 127.0.0.1;\n" +
            " port = %d;\n" +
            " %s" +
            " reject_policy = negate; reject_recursively = on; timeout = 3;\n" +
            "}\n" +
            "\n" +
            "rr {\n" +
            " name=localhost;\n" +
            " reverse=on;\n" +
            " a=127.0.0.1;\n" +
            " owner=localhost;\n" +
            " soa=localhost,root.localhost,42,86400,900,86400,86400;\n" +
            "}\n";

    /**
     * Writes one ".host" per line, comma-separated with a semicolon after the last, e.g. [a.com,
     * b.com] gives ".a.com," and ".b.com;". A null or empty list falls back to the bundled
     * asset.
     */
    public static void configCnProxyList(List<String> list) {
        LogUtils.i("configCnProxyList ==> "+(list == null ? 0 : list.size()));
        if (CollectionUtils.isNotEmpty(list)) {
            // PrintWriter truncates an existing file, so each call replaces the previous list.
            PrintWriter out = printToFile(new File(Constants.Path.BASE + "/cn_proxy_host.txt"));
            int total = list.size();
            // If the file could not be opened, nothing is written and the asset is not copied
            // either.
            if (out != null) {

                for(int i = 0;i < total;i++){
                    String host = list.get(i);
                    out.println("." + host + ((i==total-1)?";":","));
                }
                out.close();
            }
        } else
            AssetsUtil.copyAsset("cn_proxy_host.txt", "cn_proxy_host.txt");
    }

    /**
     * Writes proxy.acl: a [bypass_list] header, then one line per entry. Entries that look like a
     * domain become an anchored pattern; for example, example.com becomes (^|\.)example\.com$,
     * which matches that host and its subdomains. Any other entry is written unchanged. A null
     * list copies the bundled china-list1.acl instead; an empty list gives a file with only the
     * header.
     */
    public static void configProxyList(List<String> list) {

        if(list!=null){
            PrintWriter out = printToFile(new File(Constants.Path.BASE + "/proxy.acl"));
            out.println("[bypass_list]");
            if(list!=null && list.size()>0){
                int total = list.size();
                for(int i = 0;i < total;i++){
                    String host = list.get(i);
                    // Each label before a dot must start with a letter or digit and have at least
                    // two characters, so a.com does not match and is written as given; replaceAll
                    // escapes every dot for the pattern.
                    if(host.matches("^([a-zA-Z\\d][a-zA-Z\\d-_]+\\.)+[a-zA-Z\\d-_][^ ]*$")){
                        host = String.format("(^|\\.)%s$", host.replaceAll("\\.", "\\\\."));
                    }

                    out.println(host);
                }
            }
            out.close();
        }else{
            AssetsUtil.copyAsset("china-list1.acl", "proxy.acl");
        }

    }

    /**
     * Same as configProxyList but writes all.acl, headed by a blank line and [accept_all] before
     * [bypass_list]; a null list copies the asset to all.acl.
     */
    public static void configProxyListAll(List<String> list) {

        if(list!=null){
            PrintWriter out = printToFile(new File(Constants.Path.BASE + "/all.acl"));
            out.append("").println();
            out.println("[accept_all]");
            out.println("[bypass_list]");
            if(list!=null && list.size()>0){
                int total = list.size();
                for(int i = 0;i < total;i++){
                    String host = list.get(i);
                    // Same domain-to-pattern conversion as configProxyList.
                    if(host.matches("^([a-zA-Z\\d][a-zA-Z\\d-_]+\\.)+[a-zA-Z\\d-_][^ ]*$")){
                        host = String.format("(^|\\.)%s$", host.replaceAll("\\.", "\\\\."));
                    }

                    out.println(host);
                }
            }
            out.close();
        }else{
            AssetsUtil.copyAsset("china-list1.acl", "all.acl");
        }

    }
    /**
     * Returns null when the file cannot be opened for writing, after printing the stack trace;
     * callers must check before use.
     */
    public static PrintWriter printToFile(File file) {
        try {
            return new PrintWriter(file);
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        }
        return null;
    }
}
