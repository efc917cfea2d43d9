/*
 * The endpoints of the backend stand-in (see Server): the catalogue read from catalogue.txt, and users,
 * contacts, orders, sign-ins, uploads and points kept in memory. Calls arrive one at a time (Server locks).
 */
package zyserver;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Answers the WeChat OAuth paths and the China_Vietnam_home backend paths using a catalogue file
 * and in-memory maps, and returns null for any other path.
 */
class Api {
    static class User {
        int id, points, gold;
        String name, password = "", mail = "", phone = "", openid = "", head = "", token = "";
        TreeSet<LocalDate> signs = new TreeSet<LocalDate>();
        List<Map<String, Object>> exchanges = new ArrayList<Map<String, Object>>();
    }

    static class Contact {
        int id, userid;
        String name, mobile, wechat, address = "";
        boolean def;
    }

    static class Person {
        int id;
        String name, passport;
    }

    static class VisaOrder {
        String id;
        int userid;
        String[] visa;
        List<Person> people = new ArrayList<Person>();
        Map<String, Object> done;
    }

    // the top-up tabs: online, card, data
    private static final String[] MODES = {"\u5728\u7ebf\u5145\u503c", "\u8d2d\u5361\u5145\u503c", "\u624b\u673a\u6d41\u91cf"};
    private final Server server;
    private final File imgDir;
    private final Map<String, List<String[]>> cat = new HashMap<String, List<String[]>>();
    private final Map<String, Integer> seqs = new HashMap<String, Integer>();
    private final Map<Integer, PrivateKey> keys = new HashMap<Integer, PrivateKey>();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<String, String> codes = new HashMap<String, String>();
    private final Map<String, String> wxTokens = new HashMap<String, String>();
    private final List<Contact> contacts = new ArrayList<Contact>();
    private final Map<String, List<Map<String, Object>>> recharges = new HashMap<String, List<Map<String, Object>>>();
    private final Map<String, VisaOrder> visaOrders = new LinkedHashMap<String, VisaOrder>();
    private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private final Random rnd = new Random();
    private String lastVisaOrder;

    Api(Server server, File catalogue) throws java.io.IOException {
        this.server = server;
        imgDir = new File(catalogue.getAbsoluteFile().getParentFile(), "img");
        for (String line : Files.readAllLines(catalogue.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                String[] f = line.trim().split("\\|", -1);
                if (!cat.containsKey(f[0])) {
                    cat.put(f[0], new ArrayList<String[]>());
                }
                cat.get(f[0]).add(f);
            }
        }
    }

    Object call(String path, Server.Req r) throws Exception {
        // Any non-empty code is accepted, and appid, secret and grant_type are never read. The
        // WeChat endpoint checks those parameters and accepts each code only once. Here the same
        // code always yields the same openid, because the code is hashed into a name-based UUID.
        if (path.equals("/sns/oauth2/access_token")) {
            String code = r.get("code");
            if (code.isEmpty()) {
                return o("errcode", 40029, "errmsg", "invalid code");
            }
            String openid = "o" + UUID.nameUUIDFromBytes(code.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            String token = UUID.randomUUID().toString().replace("-", "");
            // Tokens stay in wxTokens for good, even though expires_in reports 7200 seconds as
            // WeChat does. WeChat access tokens stop working after that time.
            wxTokens.put(token, openid);
            return o("access_token", token, "expires_in", 7200, "refresh_token", UUID.randomUUID().toString().replace("-", ""),
                    "openid", openid, "scope", "snsapi_userinfo");
        }
        if (path.equals("/sns/userinfo")) {
            String openid = wxTokens.get(r.get("access_token"));
            if (openid == null || !openid.equals(r.get("openid"))) {
                return o("errcode", 40001, "errmsg", "invalid credential");
            }
            // "WeChat user" + 4 characters of the openid
            return o("openid", openid, "nickname", "\u5fae\u4fe1\u7528\u6237" + openid.substring(1, 5), "headimgurl", r.base + "/img/gray.png");
        }
        if (!path.startsWith("/China_Vietnam_home/")) {
            return null;
        }
        User u = users.get(num(r.get("userid")));
        switch (path.substring("/China_Vietnam_home/".length())) {
            case "Get_publicKey": {
                KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
                g.initialize(1024);
                KeyPair kp = g.generateKeyPair();
                int id = next("rsa");
                keys.put(id, kp.getPrivate());
                return o("message", "success", "public_key", Base64.getEncoder().encodeToString(kp.getPublic().getEncoded()), "rsaid", id);
            }
            case "Register": {
                String name = r.get("username"), mail = r.get("mail").replace(' ', '+');
                String pw = decrypt(r.get("rsaid"), r.get("password"));
                if (name.isEmpty() || mail.isEmpty() || pw == null || pw.isEmpty()) {
                    return msg("error");
                }
                for (User x : users.values()) {
                    if (x.name.equals(name) || x.mail.equalsIgnoreCase(mail)) {
                        return msg("repeat_username_mail");
                    }
                }
                User nu = newUser(name);
                nu.password = pw;
                nu.mail = mail;
                return login(nu);
            }
            case "Login": {
                String pw = decrypt(r.get("rsaid"), r.get("password"));
                if (pw == null) {
                    return msg("error");
                }
                for (User x : users.values()) {
                    if (x.name.equals(r.get("username")) && !x.password.isEmpty() && x.password.equals(pw)) {
                        return login(x);
                    }
                }
                return msg("no_user");
            }
            case "Phone_code_login": {
                String phone = r.get("phone");
                if (phone.isEmpty()) {
                    return msg("error");
                }
                String code = String.format("%06d", rnd.nextInt(1000000));
                codes.put(phone, code);
                server.log("SMS to " + phone + ": " + code);
                return msg("success");
            }
            case "Phone_login": {
                String phone = r.get("phone");
                if (!checkCode(phone, r.get("code"))) {
                    return msg("code_error");
                }
                for (User x : users.values()) {
                    if (x.phone.equals(phone)) {
                        return login(x);
                    }
                }
                User nu = newUser(phone);
                nu.phone = phone;
                return login(nu);
            }
            case "Retrieve_password": {
                String mail = r.get("mail").replace(' ', '+');
                for (User x : users.values()) {
                    if (!mail.isEmpty() && x.mail.equalsIgnoreCase(mail)) {
                        // "Hello, <name>! The password of your account is: <password>"
                        server.log("Mail to " + x.mail + ": \u60a8\u597d\uff0c" + x.name + "\uff01\u60a8\u7684\u8d26\u53f7\u5bc6\u7801\u662f\uff1a" + x.password);
                        return msg("success");
                    }
                }
                return msg("no_user");
            }
            case "Other_login": {
                String openid = r.get("openid");
                if (openid.isEmpty() || openid.equals("null")) {
                    return msg("error");
                }
                for (User x : users.values()) {
                    if (x.openid.equals(openid)) {
                        return login(x);
                    }
                }
                User nu = newUser(r.get("username").isEmpty() ? "\u5fae\u4fe1\u7528\u6237" : r.get("username"));
                nu.openid = openid;
                nu.head = r.get("head_img_url").equals("null") ? "" : r.get("head_img_url");
                return login(nu);
            }
            case "Wechat_binding": {
                String openid = r.get("openid");
                if (u == null || openid.isEmpty() || openid.equals("null")) {
                    return msg("error");
                }
                for (User x : users.values()) {
                    if (x != u && x.openid.equals(openid)) {
                        return msg("error");
                    }
                }
                u.openid = openid;
                return msg("success");
            }
            case "Phone_wechat_status":
                if (u == null) {
                    return msg("error");
                }
                return o("message", "success", "phone_status", u.phone.isEmpty() ? 0 : 1, "phone", u.phone,
                        "openid_status", u.openid.isEmpty() ? 0 : 1);
            case "Phone_binding": {
                String mobile = r.get("mobile");
                if (u == null) {
                    return msg("error");
                }
                if (!checkCode(mobile, r.get("code"))) {
                    return msg("code_error");
                }
                for (User x : users.values()) {
                    if (x.phone.equals(mobile)) {
                        x.phone = "";
                    }
                }
                u.phone = mobile;
                return msg("success");
            }
            case "Change_password": {
                String old = decrypt(r.get("rsaid"), r.get("old_password"));
                String pw = decrypt(r.get("rsaid"), r.get("new_password"));
                if (u == null || old == null || pw == null || pw.isEmpty()) {
                    return msg("error");
                }
                if (!old.equals(u.password)) {
                    return msg("password_error");
                }
                u.password = pw;
                return msg("success");
            }
            case "Mine_main_interface":
                if (u == null) {
                    return new ArrayList<Object>();
                }
                return list(o("name", u.name, "whether_sign", u.signs.contains(LocalDate.now()) ? 1 : 0, "points", u.points,
                        "deduction_gold", u.gold, "head_imgurl", url(r, u.head)));
            case "Upload_head_img":
                if (u == null || r.file == null) {
                    return msg("error");
                }
                u.head = store(r);
                return o("message", "success", "head_imgurl", url(r, u.head));
            case "Get_sign_day": {
                if (u == null) {
                    return msg("error");
                }
                List<String> times = new ArrayList<String>();
                for (LocalDate d : u.signs) {
                    times.add(d.toString());
                }
                return o("message", "success", "sign_times", times, "whether_sign", u.signs.contains(LocalDate.now()) ? 1 : 0,
                        "continue_sign_days", streak(u), "points", u.points);
            }
            case "User_sign_in":
                if (u == null) {
                    return msg("error");
                }
                if (!u.signs.add(LocalDate.now())) {
                    return msg("already_signed");
                }
                u.points += num(cat.get("sign").get(0)[1]);
                return o("message", "success", "continue_sign_days", streak(u), "points", u.points);
            case "Points_deduction": {
                List<Object> a = new ArrayList<Object>();
                for (String[] d : cat.get("deduction")) {
                    a.add(o("deductionid", num(d[1]), "details", d[2], "points", num(d[3]), "deduction_gold", num(d[4])));
                }
                return o("message", "success", "jsonarray", a);
            }
            case "Exchange_deduction": {
                String[] d = find("deduction", r.get("deductionid"));
                if (u == null || d == null) {
                    return msg("error");
                }
                if (u.points < num(d[3])) {
                    return o("message", "points_not_enough", "balance_points", u.points);
                }
                u.points -= num(d[3]);
                u.gold += num(d[4]);
                exchange(u, 0, d[2], num(d[3]), "", "");
                return o("message", "success", "balance_points", u.points, "deduction_gold", u.gold);
            }
            case "Points_recharge_card": {
                List<Object> a = new ArrayList<Object>();
                String op = r.get("points_operatorid");
                for (String[] c : cat.get(op.isEmpty() ? "points_operator" : "points_card")) {
                    if (op.isEmpty()) {
                        a.add(o("points_operatorid", num(c[1]), "points_operator_name", c[2]));
                    } else if (c[2].equals(op)) {
                        a.add(o("points_exchange_cardid", num(c[1]), "denomination", c[3], "points", num(c[4])));
                    }
                }
                return a.isEmpty() ? msg("error") : o("message", "success", "jsonarray", a);
            }
            case "Exchange_recharge_card": {
                String[] c = find("points_card", r.get("points_exchange_cardid"));
                if (u == null || c == null) {
                    return msg("error");
                }
                if (u.points < num(c[4])) {
                    return o("message", "points_not_enough", "balance_points", u.points);
                }
                u.points -= num(c[4]);
                String code = cardCode();
                exchange(u, 1, c[3], num(c[4]), find("points_operator", c[2])[2], code);
                return o("message", "success", "balance_points", u.points, "card_code", code);
            }
            case "Exchange_record": {
                if (u == null) {
                    return msg("error");
                }
                List<Map<String, Object>> a = new ArrayList<Map<String, Object>>(u.exchanges);
                Collections.reverse(a);
                return o("message", "success", "jsonarray", a);
            }
            case "Picture": {
                List<Object> a = new ArrayList<Object>();
                for (String[] p : cat.get("picture")) {
                    List<Object> pics = new ArrayList<Object>();
                    for (String img : p[2].split(",")) {
                        pics.add(r.base + "/img/" + img.trim());
                    }
                    a.add(o("type", num(p[1]), "picture", pics));
                }
                return a;
            }
            case "Shop": {
                List<String[]> shops = cat.get("shop");
                if (r.get("shopid").isEmpty()) {
                    List<Object> a = new ArrayList<Object>();
                    for (int i = 0; i < shops.size(); i++) {
                        String[] s = shops.get(i);
                        if (s[1].equals(r.get("type"))) {
                            a.add(o("shopid", i + 1, "pic_show", r.base + "/img/" + s[6], "shopname", s[2], "address", s[3]));
                        }
                    }
                    return a;
                }
                int id = num(r.get("shopid"));
                if (id < 1 || id > shops.size() || !shops.get(id - 1)[1].equals(r.get("type"))) {
                    return msg("error");
                }
                String[] s = shops.get(id - 1);
                List<Object> pics = new ArrayList<Object>();
                for (String p : s[7].split(";")) {
                    String[] pc = p.split(":", 2);
                    pics.add(o("picture", r.base + "/img/" + pc[0], "picture_details", pc.length > 1 ? pc[1] : ""));
                }
                return o("shopid", id, "pic_show", r.base + "/img/" + s[6], "shopname", s[2], "address", s[3], "mobile", s[4],
                        "details", s[5], "Shop_picture_bean", pics);
            }
            case "Online_recharge": {
                List<Object> a = new ArrayList<Object>();
                for (String[] p : cat.get("product")) {
                    if (p[2].equals(r.get("type")) && p[3].equals(r.get("operatorid"))) {
                        a.add(o("cardid", num(p[1]), "body", p[4], "dong", p[5], "price", p[6], "operatorid", num(p[3])));
                    }
                }
                return a;
            }
            case "Make_order":
                return makeOrder(r);
            case "Recharge_record": {
                List<Map<String, Object>> a = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> rec : recharges(r.get("type"))) {
                    if (u != null && rec.get("userid").equals(u.id)) {
                        a.add(0, rec);
                    }
                }
                return a;
            }
            case "Get_visa": {
                List<Object> a = new ArrayList<Object>();
                for (String[] v : cat.get("visa")) {
                    if (v[2].equals(r.get("type"))) {
                        a.add(o("visaid", v[1], "enter", v[3], "enter_type", v[4], "stay_time", v[5], "price", v[6], "visa_type", v[2],
                                "is_self", v[7], "normal_time", v[8], "urgent_time", v[9], "appoint_time", v[10], "whether_express", v[11]));
                    }
                }
                return a;
            }
            case "Linkman": {
                List<Object> a = new ArrayList<Object>();
                for (int round = 0; round < 2; round++) {
                    for (Contact c : contacts) {
                        if (u != null && c.userid == u.id && c.def == (round == 0)) {
                            a.add(o("harvest_address", c.address, "linkmanid", c.id, "mobile", c.mobile, "name", c.name,
                                    "set_default", c.def ? "1" : "0", "userid", c.userid, "wechat", c.wechat));
                        }
                    }
                }
                return a;
            }
            case "Linkman_operate":
                return linkmanOperate(u, r);
            case "Confirm_order": {
                String[] v = find("visa", r.get("visaid"));
                List<String> names = new ArrayList<String>();
                for (String n : r.get("visa_name").split(",")) {
                    if (!n.trim().isEmpty()) {
                        names.add(n.trim());
                    }
                }
                if (u == null || v == null || names.isEmpty()) {
                    return msg("error");
                }
                VisaOrder vo = new VisaOrder();
                vo.id = "V" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%04d", next("visa"));
                vo.userid = u.id;
                vo.visa = v;
                for (String n : names) {
                    Person p = new Person();
                    p.id = next("person");
                    p.name = n;
                    vo.people.add(p);
                }
                visaOrders.put(vo.id, vo);
                lastVisaOrder = vo.id;
                return o("message", "success", "visa_orderid", vo.id);
            }
            case "Passport_status": {
                VisaOrder vo = visaOrder(u, r);
                List<Object> a = new ArrayList<Object>();
                for (Person p : vo == null ? new ArrayList<Person>() : vo.people) {
                    a.add(o("numtransactorid", p.id, "vc2flag", p.passport == null ? "0" : "1", "vc2name", p.name, "vc2visa_orderid", vo.id));
                }
                return a;
            }
            case "Upload_passport": {
                Person p = person(u, r);
                if (p == null || r.file == null) {
                    return msg("error");
                }
                p.passport = store(r);
                return o("message", "success", "passport", url(r, p.passport));
            }
            case "Get_passport": {
                Person p = person(u, r);
                if (p == null || p.passport == null) {
                    return msg("error");
                }
                return o("message", "success", "passport", url(r, p.passport));
            }
            case "Handling_time":
                return handlingTime(r);
            case "Confirm_visa_order":
                return confirmVisaOrder(u, r);
            case "Visa_order_record": {
                List<Object> a = new ArrayList<Object>();
                for (VisaOrder vo : visaOrders.values()) {
                    if (u != null && vo.userid == u.id && vo.done != null) {
                        a.add(0, vo.done);
                    }
                }
                return a;
            }
            case "Visa_order_recorddetails": {
                VisaOrder vo = visaOrder(u, r);
                return vo == null || vo.done == null ? new ArrayList<Object>() : list(vo.done);
            }
            default:
                return null;
        }
    }

    private Object makeOrder(Server.Req r) {
        String type = r.get("type");
        String[] p = find("product", r.get("productid"));
        if (p == null || !p[2].equals(type)) {
            return o("return_code", "error");
        }
        String mobile = type.equals("1") ? r.get("mobile") : "";
        if (type.equals("1") && !mobile.matches("0\\d{9,10}")) {
            return o("return_code", "error phone");
        }
        int n = type.equals("3") ? num(r.get("number")) : 1;
        if (n < 1 || n > 99) {
            return o("return_code", "error");
        }
        int id = next("recharge");
        String money = new BigDecimal(p[6]).multiply(BigDecimal.valueOf(n)).stripTrailingZeros().toPlainString();
        Map<String, Object> rec = o("recordid", id, "userid", num(r.get("userid")), "mobile", mobile, "face_value", p[5], "money", money,
                // status "paid"
                "pay_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "status", "\u5df2\u652f\u4ed8",
                "card_codeid", type.equals("2") ? next("card") : 0, "operator_name", find("operator", p[3])[2],
                "mode", MODES[num(type) - 1], "flowid", type.equals("3") ? num(p[1]) : 0, "number", type.equals("3") ? "" + n : "",
                "card_code", type.equals("2") ? cardCode() : "", "onlineid", type.equals("1") ? id : 0, "dong", p[5], "rmb", p[6],
                "operatorid", num(p[3]), "cardid", num(p[1]), "price", p[6],
                "orderid", "R" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%05d", id),
                "body", p[4], "recharge_money", p[4], "actual_money", money);
        recharges(type).add(rec);
        Map<String, Object> out = o("return_code", "success");
        out.putAll(rec);
        return out;
    }

    private Object linkmanOperate(User u, Server.Req r) {
        String type = r.get("type");
        boolean add = type.equals("add");
        Contact c = null;
        boolean noDefault = true;
        for (Contact x : contacts) {
            if (u != null && x.userid == u.id) {
                noDefault &= !x.def;
                if (String.valueOf(x.id).equals(r.get("linkmanid"))) {
                    c = x;
                }
            }
        }
        if (u == null || (!add && c == null) || !(add || type.equals("update") || type.equals("delete"))) {
            return msg("error");
        }
        if (type.equals("delete")) {
            contacts.remove(c);
            return msg("success");
        }
        if (r.get("name").isEmpty() || r.get("mobile").isEmpty() || r.get("wechat").isEmpty()) {
            return msg("error");
        }
        if (add) {
            c = new Contact();
            c.id = next("contact");
            c.userid = u.id;
            contacts.add(c);
        }
        c.name = r.get("name");
        c.mobile = r.get("mobile");
        c.wechat = r.get("wechat");
        if (r.p.containsKey("harvest_address")) {
            c.address = r.get("harvest_address");
        }
        boolean def = r.get("set_default").equals("1") || (add && noDefault);
        if (def) {
            for (Contact x : contacts) {
                if (x.userid == u.id) {
                    x.def = false;
                }
            }
        }
        c.def = def;
        return msg("success");
    }

    /** Dates from the chosen type: 1 normal and 2 urgent start today, 3 on the appointed date; days from the visa. */
    private Object handlingTime(Server.Req r) {
        VisaOrder vo = visaOrders.get(r.get("visa_orderid").isEmpty() ? lastVisaOrder : r.get("visa_orderid"));
        String[] v = vo != null ? vo.visa : cat.get("visa").get(0);
        int type = num(r.get("type"));
        LocalDate start = LocalDate.now();
        if (type == 3) {
            start = date(r.get("appoint_time"));
            if (start == null || start.isBefore(LocalDate.now())) {
                return msg("date_error");
            }
        } else if (type != 1 && type != 2) {
            return msg("error");
        }
        int days = num(v[type == 1 ? 8 : type == 2 ? 9 : 10]);
        // normal, urgent, appointed date
        String[] how = {"\u6b63\u5e38\u529e\u7406", "\u52a0\u6025\u529e\u7406", "\u6307\u5b9a\u65e5\u671f\u529e\u7406"};
        return o("message", "success", "current_time", start.toString(), "handling_time", start.toString(),
                "out_time", start.plusDays(days).toString(), "out_express", cat.get("express").get(0)[1],
                // "<how>, issued in N days"
                "out_reason", how[type - 1] + "\uff0c" + days + "\u5929\u51fa\u8bc1");
    }

    private Object confirmVisaOrder(User u, Server.Req r) {
        VisaOrder vo = visaOrder(u, r);
        if (vo == null) {
            return msg("error");
        }
        String signFor = r.get("sign_for").matches("\\d+") ? r.get("sign_for") : "0";
        int n = vo.people.size();
        int total = num(vo.visa[6]) * n;
        int express = signFor.equals("1") && !r.get("express_fee").equals("1") ? num(cat.get("express").get(0)[2]) : 0;
        if (vo.done != null) {
            u.gold += (Integer) vo.done.get("commissions");
        }
        int deduction = Math.min(u.gold, total + express);
        u.gold -= deduction;
        vo.done = o("message", "success", "visa_orderid", vo.id, "userid", u.id, "visaid", vo.visa[1], "enter", vo.visa[3],
                "visa_type", vo.visa[2], "visa_date", LocalDate.now().toString(), "sign_for", signFor,
                "handle_time_type", r.get("handle_time_type"), "current_time", r.get("current_time"), "appoint_time", r.get("appoint_time"),
                "handle_time", r.get("handle_time"), "out_time", r.get("out_time"), "out_express", r.get("out_express"),
                "sign_name", r.get("sign_name"), "sign_mobile", r.get("sign_mobile"), "sign_address", r.get("sign_address"),
                "express_fee", r.get("express_fee"), "take_place", r.get("take_place"), "unit_price", vo.visa[6], "visa_number", n,
                "total_price", total, "express", express, "commissions", deduction, "actual_amount", total + express - deduction,
                "logistics_state", 0, "logistics_address", "");
        return vo.done;
    }

    synchronized byte[] file(String path) throws java.io.IOException {
        if (path.startsWith("/upload/")) {
            return uploads.get(path);
        }
        File f = new File(imgDir, path.substring(5));
        return path.indexOf("..") < 0 && f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    private synchronized String store(Server.Req r) {
        String ext = r.fileName != null && r.fileName.lastIndexOf('.') > 0
                ? r.fileName.substring(r.fileName.lastIndexOf('.') + 1).toLowerCase() : "jpg";
        String path = "/upload/" + next("upload") + "." + ext;
        uploads.put(path, r.file);
        return path;
    }

    private VisaOrder visaOrder(User u, Server.Req r) {
        VisaOrder vo = visaOrders.get(r.get("visa_orderid"));
        return u != null && vo != null && vo.userid == u.id ? vo : null;
    }

    private Person person(User u, Server.Req r) {
        VisaOrder vo = visaOrder(u, r);
        for (Person p : vo == null ? new ArrayList<Person>() : vo.people) {
            if (String.valueOf(p.id).equals(r.get("numtransactorid"))) {
                return p;
            }
        }
        return null;
    }

    private List<Map<String, Object>> recharges(String type) {
        if (!recharges.containsKey(type)) {
            recharges.put(type, new ArrayList<Map<String, Object>>());
        }
        return recharges.get(type);
    }

    private void exchange(User u, int type, String details, int points, String operator, String code) {
        u.exchanges.add(o("exchange_recordid", next("exchange"), "type", type, "details", details,
                "time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")), "points", points,
                "points_operator_name", operator, "card_code", code));
    }

    private String cardCode() {
        return String.format("%04d%04d%04d%04d", rnd.nextInt(10000), rnd.nextInt(10000), rnd.nextInt(10000), rnd.nextInt(10000));
    }

    private boolean checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    private User newUser(String name) {
        User u = new User();
        u.id = next("user");
        u.name = name;
        users.put(u.id, u);
        return u;
    }

    private static Map<String, Object> login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return o("message", "success", "userid", u.id, "token", u.token);
    }

    private static int streak(User u) {
        LocalDate d = LocalDate.now();
        if (!u.signs.contains(d)) {
            d = d.minusDays(1);
        }
        int n = 0;
        for (; u.signs.contains(d); d = d.minusDays(1)) {
            n++;
        }
        return n;
    }

    /** The password sent RSA-encrypted (Base64, PKCS#1) with the key of rsaid; null when it cannot be read. */
    private String decrypt(String rsaid, String text) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, keys.get(num(rsaid)));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(text.replace(' ', '+'))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /** "yyyy-M-d" (month and day with or without a leading zero). */
    private static LocalDate date(String s) {
        String[] f = s.split("-");
        try {
            return LocalDate.of(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()), Integer.parseInt(f[2].trim()));
        } catch (Exception e) {
            return null;
        }
    }

    private String[] find(String kind, String id) {
        for (String[] f : cat.get(kind)) {
            if (f[1].equals(id)) {
                return f;
            }
        }
        return null;
    }

    private int next(String kind) {
        Integer n = seqs.get(kind);
        seqs.put(kind, n == null ? 1 : n + 1);
        return n == null ? 1 : n + 1;
    }

    private static String url(Server.Req r, String s) {
        return s.startsWith("/") ? r.base + s : s;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return -1;
        }
    }

    static Map<String, Object> msg(String message) {
        return o("message", message);
    }

    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    private static List<Object> list(Object o) {
        List<Object> a = new ArrayList<Object>();
        a.add(o);
        return a;
    }
}
