// Stand-in for the app's backend, written for this project: uploaded files and photos, and
// seller coupons with their pictures (routes files/*, coupon/*).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer.Blob;
import backend.BackendServer.Fail;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

final class FileRoutes {
    private static final String[] COUPON_KEYS = {"benefit", "cond", "country", "pic", "region", "shopAddr", "shopName",
            "shopPhone", "shopPlaceBase", "terms", "title", "validFrom", "validTo"};

    private final Store st;

    FileRoutes(Store st) {
        this.st = st;
    }

    void register(BackendServer s) {
        s.on("files/addFiles", BackendServer.INT, this::addFile);
        s.on("files/browseFilesByUserNo", BackendServer.INT, this::browse);
        s.on("files/getFiles", BackendServer.HTTP_ERROR, this::download);
        s.on("coupon/addUpdateCoupon", BackendServer.INT, this::saveCoupon);
        s.on("coupon/updateCouponPhoto", BackendServer.PLAIN, this::couponPhoto);
        s.on("coupon/getCouponWithCouponNo", BackendServer.INT, this::couponByNo);
        s.on("coupon/getCouponWithSellerNo", BackendServer.INT, this::couponsOfSeller);
        s.on("coupon/delCoupon", BackendServer.INT, this::deleteCoupon);
        s.on("coupon/getCPic", BackendServer.HTTP_ERROR, r -> {
            byte[] pic = st.couponPics.get(r.i("cNo"));
            return pic == null ? null : new Blob(pic, "image/jpeg");
        });
    }

    // ---- files ---------------------------------------------------------------------------------

    private Object addFile(Req r) {
        JsonObject u = st.user(r);
        int me = Store.num(u, "userNo");
        Integer local = r.i("fileNo");
        Integer no = st.real("file", me, local);
        if (no == null || !st.files.containsKey(no)) {
            if (r.file() == null) {
                throw new Fail("No_File");
            }
            no = st.saveFile(u, r.file(), r.s("fileName"), r.i("fileType") == null ? 1 : r.i("fileType"),
                    r.i("privacyLevel") == null ? 0 : r.i("privacyLevel"), r.s("location"), local);
            if (Integer.valueOf(2).equals(r.i("goal"))) { // a profile photo: listed on the user as {"no","pic"}
                JsonArray photos;
                try {
                    photos = JsonParser.parseString(Store.str(u, "photos")).getAsJsonArray();
                } catch (RuntimeException e) {
                    photos = new JsonArray();
                }
                JsonObject p = new JsonObject();
                p.addProperty("no", no);
                p.add("pic", st.files.get(no).get("fileName"));
                photos.add(p);
                u.addProperty("photos", photos.toString());
                st.touch(u);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("fileNo", (local != null ? local : no) + ":" + no);
        return o;
    }

    /** A user's gallery files, newest first, a page at a time (pageNo from 1). */
    private Object browse(Req r) {
        int me = Store.num(st.user(r), "userNo");
        int owner = r.i("viewUserNo") == null ? me : r.i("viewUserNo");
        Integer type = r.i("fileType");
        int size = r.i("pageSize") == null || r.i("pageSize") < 1 ? 30 : r.i("pageSize");
        int start = (r.i("pageNo") == null || r.i("pageNo") < 1 ? 0 : r.i("pageNo") - 1) * size;
        List<JsonObject> all = st.files.values().stream()
                .filter(f -> Store.num(f, "userNo") == owner && Store.num(f, "removed") == 0 && Store.num(f, "fileType") > 0)
                .filter(f -> type == null || Store.num(f, "fileType") == type)
                .sorted(Comparator.comparingInt((JsonObject f) -> Store.num(f, "fileNo")).reversed()).collect(Collectors.toList());
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.addProperty("startNo", start);
        o.addProperty("totalCnt", all.size());
        o.add("files", Store.array(all.stream().skip(start).limit(size).map(Store::out).collect(Collectors.toList())));
        return o;
    }

    /** The bytes of an upload (sz, the size wanted, is not used: the original is sent). */
    private Object download(Req r) {
        Integer no = r.i("fileNo");
        byte[] bytes = no == null ? null : st.fileBytes.get(no);
        return bytes == null ? null : new Blob(bytes, Store.str(st.files.get(no), "_type"));
    }

    // ---- coupons -------------------------------------------------------------------------------

    /** The seller's user the request acts for; its author (authorNo, else userNo) must own the access token. */
    private JsonObject sellerUser(Req r) {
        Integer userNo = r.i("userNo"), authorNo = r.i("authorNo");
        JsonObject owner = userNo == null ? null : st.users.get(userNo);
        JsonObject author = authorNo == null || authorNo == 0 ? owner : st.users.get(authorNo); // PickCouponFragment sends 0 for "myself"
        if (owner == null || author == null) {
            throw new Fail("Invalid_Input");
        }
        String token = r.s("accessToken");
        if (token == null || !token.equals(Store.str(author, "_accessToken"))
                || (author != owner && !Store.nums(Store.str(author, "sudoTo")).contains(userNo))) {
            throw new Fail("Not_Authorized");
        }
        return owner;
    }

    private JsonObject ownCoupon(Req r, JsonObject seller) {
        JsonObject c = st.coupons.get(r.i("couponNo") != null ? r.i("couponNo") : r.i("cNo"));
        if (c == null) {
            throw new Fail("Invalid_Input");
        }
        if (seller == null || Store.num(c, "sellerNo") != Store.num(seller, "sellerNo")) {
            throw new Fail("Not_Authorized");
        }
        return c;
    }

    private Object saveCoupon(Req r) {
        JsonObject owner = sellerUser(r);
        for (String k : new String[]{"title", "benefit", "validFrom", "validTo"}) {
            if (r.s(k) == null || r.s(k).isBlank()) {
                throw new Fail("Invalud_Input");
            }
        }
        JsonObject seller = st.sellerOf(owner, true);
        int sellerNo = Store.num(seller, "sellerNo");
        if (r.i("sellerNo") != null && r.i("sellerNo") > 0 && r.i("sellerNo") != sellerNo) {
            throw new Fail("Not_Authorized");
        }
        JsonObject c;
        if (r.i("couponNo") != null && r.i("couponNo") > 0) {
            c = ownCoupon(r, seller);
            if (Store.num(c, "removed") != 0) { // an edit of a coupon deleted meanwhile (this route's spelling)
                throw new Fail("Invalud_Input");
            }
        } else { // a resend of the same new coupon finds the one it made
            c = st.coupons.values().stream().filter(x -> Store.num(x, "sellerNo") == sellerNo && Store.num(x, "removed") == 0
                    && List.of("title", "benefit", "validFrom", "validTo").stream().allMatch(k -> r.s(k).equals(Store.str(x, k))))
                    .findFirst().orElse(null);
        }
        if (c == null) {
            int no = st.fresh("coupon", 0, null);
            c = new JsonObject();
            c.addProperty("couponNo", no);
            c.addProperty("sellerNo", sellerNo);
            c.addProperty("removed", 0);
            c.addProperty("code", Store.token().substring(0, 8).toUpperCase());
            for (String k : COUPON_KEYS) {
                c.addProperty(k, "");
            }
            c.addProperty("shopCat", 0);
            c.addProperty("lastEdit", Store.now());
            st.coupons.put(no, c);
        }
        Store.copy(r.body, c, COUPON_KEYS);
        Store.copy(r.body, c, "shopCat");
        c.addProperty("sellerPhoto", Store.str(seller, "photoPath") == null ? "" : Store.str(seller, "photoPath"));
        st.touch(c);
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("coupon", Store.out(c));
        o.add("seller-coupon", st.sellerOut(seller).get("coupons"));
        return o;
    }

    private Object couponPhoto(Req r) {
        JsonObject owner = sellerUser(r);
        JsonObject c = ownCoupon(r, st.sellerOf(owner, false));
        if (r.file() == null) {
            throw new Fail("No_File");
        }
        st.couponPics.put(Store.num(c, "couponNo"), r.file().bytes());
        st.touch(c);
        return Store.ok();
    }

    private Object couponByNo(Req r) {
        st.user(r);
        JsonObject c = st.coupons.get(r.i("cNo"));
        if (c == null) {
            throw new Fail("Coupon_Not_Found");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("coupons", Store.array(List.of(Store.out(c))));
        return o;
    }

    private Object couponsOfSeller(Req r) {
        sellerUser(r);
        Integer sellerNo = r.i("viewSellerNo");
        if (sellerNo == null) {
            throw new Fail("Invalid_Input");
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("coupons", Store.array(st.coupons.values().stream()
                .filter(c -> Store.num(c, "sellerNo") == sellerNo && Store.num(c, "removed") == 0).map(Store::out).collect(Collectors.toList())));
        return o;
    }

    private Object deleteCoupon(Req r) {
        JsonObject seller = st.sellerOf(sellerUser(r), false);
        JsonObject c = ownCoupon(r, seller);
        if (Store.num(c, "removed") == 0) {
            c.addProperty("removed", 1);
            st.touch(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("success", 1);
        o.add("cNo", c.get("couponNo"));
        o.add("sellerC", st.sellerOut(seller).get("coupons"));
        return o;
    }
}
