package stub;

import java.awt.image.BufferedImage;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/** The stub backend's state, all in memory. */
final class Store {

    static final class User {
        String id;
        String guestId;
        String phone;
        String nickName;
        String headImgUrl;
        String productCode;
        String qudaoCode;
        long created;
        UserPkg pkg;
    }

    /** The user's VIP package (packType 1). */
    static final class UserPkg {
        String id;
        String packageId;
        String packageName;
        String remark;
        int useNum;
        int state;
        long expire;
        long created;
        long updated;
    }

    /** What a photo is made to: a catalogue spec or a custom size. */
    static final class Spec {
        String professionId;
        String name;
        int sizeWidth;
        int sizeHigh;
        int sdWidth;
        int sdHigh;
        int sdFileMin;
        int sdFileMax;
        int sdResolution;
        int hdWidth;
        int hdHigh;
        int hdResolution;
    }

    /** An uploaded image. */
    static final class Source {
        String id;
        BufferedImage img;
        String url;
    }

    /** A generated photo (mt_generate_id). */
    static final class Photo {
        String id;
        String userId;
        Source src;
        Spec spec;
        String rgb;
        int mode;
        String clothesId;
        String single;
        String typeset;
    }

    static final class Order {
        String orderId;
        String userId;
        String goodsId;
        String goodsName;
        int goodsAmt;
        int packType;
        String name;
        String professionId;
        String bgColorId;
        String mtGenerateId;
        String signlePhoto;
        String typesettingPhoto;
        int amt;
        int isChangeClothes;
        int vasAllColor;
        List<String> discountIds = new ArrayList<>();
        boolean usesPackage;
        int state = 1;
        long created;
        long paid;
        // paid outputs, made on first read
        String hd;
        List<String> allSd;
        List<String> allHd;
        List<String> allTypeset;
        List<Map<String, Object>> discount;
    }

    final Map<String, User> users = new HashMap<>();
    final Map<String, User> byGuestId = new HashMap<>();
    final Map<String, User> byPhone = new HashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Map<String, Photo> photos = new ConcurrentHashMap<>();
    /** Files served at https://photo-bucket.example/&lt;name&gt;. */
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong userSeq = new AtomicLong(10000);
    private final AtomicLong seq = new AtomicLong(1000);

    String hex(int n) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < n) {
            sb.append(Integer.toHexString(random.nextInt(16)));
        }
        return sb.toString();
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String newUserId() {
        return String.valueOf(userSeq.incrementAndGet());
    }

    String newOrderId() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + seq.incrementAndGet() + digits(2);
    }

    String newToken(User u) {
        String t = hex(32);
        tokens.put(t, u.id);
        return t;
    }

    User userOf(String authorization) {
        if (authorization == null) {
            return null;
        }
        String t = authorization.trim();
        if (t.regionMatches(true, 0, "Bearer", 0, 6)) {
            t = t.substring(6).trim();
        }
        String id = tokens.get(t);
        return id == null ? null : users.get(id);
    }

    void remove(User u) {
        users.remove(u.id);
        if (u.guestId != null) {
            byGuestId.remove(u.guestId);
        }
        if (u.phone != null) {
            byPhone.remove(u.phone);
        }
        tokens.values().removeIf(id -> id.equals(u.id));
        orders.values().removeIf(o -> o.userId.equals(u.id));
    }

    static boolean valid(UserPkg p) {
        return p != null && p.useNum > 0 && p.expire > System.currentTimeMillis();
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }
}
