/*
 * Plain holder for a bound country code, phone and email, stored as JSON by the manager; any field
 * a constructor does not set stays null.
 */
package com.brivotra.shadowsocks.user;

import com.tordevio.core.entity.Marker;

public class BindUser implements Marker{
        public String cc;
        public String phone;
        public String email;

        public BindUser(String cc, String phone) {
            this.cc = cc;
            this.phone = phone;
        }

        public BindUser(String email) {
            this.email = email;
        }

        public BindUser(String cc, String phone, String email) {
            this.cc = cc;
            this.phone = phone;
            this.email = email;
        }

        @Override
        public String toString() {
            return "BindUser{" +
                    "cc='" + cc + '\'' +
                    ", phone='" + phone + '\'' +
                    ", email='" + email + '\'' +
                    '}';
        }
    }
