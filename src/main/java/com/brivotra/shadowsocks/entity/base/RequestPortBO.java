/*
 * Pairs a request URL with a string parameter map and renders that map as an ampersand-joined
 * key=value string, which toString shows beside the URL.
 */
package com.brivotra.shadowsocks.entity.base;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络接口实体类
 *
 */
public class RequestPortBO {
        private String url;
        private Map<String, String> paramMap;

        public RequestPortBO(String url, Map<String, String> paramMap) {
                this.url = url;
                this.paramMap = paramMap;
        }

        public Map<String, String> getParamMap() {
                return paramMap;
        }

        /**
         * Returns "" for a null or empty map; otherwise each entry becomes key=value and the
         * pieces are joined with "&" in the map's iteration order, so {a=1, b=2} in a
         * LinkedHashMap gives "a=1&b=2". Null keys or values print as "null".
         */
        public String getParamStr() {
                if (paramMap == null || paramMap.isEmpty()) {
                        return "";
                }

                List<String> list = new ArrayList<>();
                for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                        list.add(entry.getKey() + "=" + entry.getValue());
                }
                return TextUtils.join("&", list);
        }

        public String getUrl() {
                return url;
        }

        public void setParamMap(Map<String, String> paramMap) {
                this.paramMap = paramMap;
        }

        public void setUrl(String url) {
                this.url = url;
        }

        @Override
        public String toString() {
                return "RequestPortBO{" +
                        "url='" + url + '\'' +
                        ", param=" + getParamStr() +
                        '}';
        }
}
