/*
 * Provides a random UUID persisted in preferences through UuidStore. In mode 0 it is stored as is;
 * in mode 1 it is encrypted by BlowfishCipher with the secret key and encoded by ByteCodec.
 * getUuid reads and decodes the saved value and, when nothing usable is found, generates, encodes
 * and saves a new one. getUuidHash hashes that UUID together with the stored last-update time,
 * which refresh moves to now, so refreshing changes the hash while the UUID stays the same.
 */
package com.cf.common.android;

import android.content.Context;

import java.security.MessageDigest;
import java.util.UUID;

public class UuidProvider {
    private UuidStore uuidStore = null;
    private int mode = 0;
    private String secretKey = "";

    public UuidProvider(Context aContext, int aMode, String aSecretKey) {
        mode = aMode;
        secretKey = aSecretKey;
        uuidStore = new UuidStore(aContext);
    }

    /**
     * Throws when a new UUID cannot be encoded (any mode other than 0 or 1 encodes to "") or
     * cannot be saved; a mode 1 value that fails to decrypt is replaced by a fresh UUID.
     */
    public String getUuid() throws Exception {
        String encodedUuid = uuidStore.getSavedUuid();
        String uuid = "";

        if (!"".equals(encodedUuid)) {
            uuid = decodeUuid(encodedUuid);
        }
        if ("".equals(uuid)) {
            uuid = generateUuid();
            encodedUuid = encodeUuid(uuid);

            if ("".equals(encodedUuid) || !uuidStore.saveUuid(encodedUuid)) {
                throw new Exception("uuid Saved error.");
            }
        }

        return uuid;
    }

    /**
     * SHA-1 over the UUID text followed by the last-update seconds; if reading that time fails,
     * the hash covers the UUID alone.
     */
    String getUuidHash() throws Exception {
        String uuid = getUuid();
        try {
            uuid += uuidStore.getLastUpdateTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update(uuid.getBytes());
        return ByteCodec.encode(md.digest());
    }

    private String encodeUuid(String aUuid) {
        String value = "";

        switch (mode) {
        case 0:
            value = aUuid;
            break;
        case 1:
            try {
                byte[] target = BlowfishCipher.encrypt(secretKey, aUuid);
                value = ByteCodec.encode(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
            break;
        }

        return value;
    }

    /**
     * On a mode 1 decode error the whole preference file is cleared and "" is returned, so
     * getUuid generates a new UUID.
     */
    private String decodeUuid(String aEncodedUuid) {
        String value = "";

        switch (mode) {
        case 0:
            value = aEncodedUuid;
            break;
        case 1:
            try {
                byte[] target = ByteCodec.decode(aEncodedUuid);
                value = BlowfishCipher.decrypt(secretKey, target);
            } catch (Exception e) {
                uuidStore.clear2();
                e.printStackTrace();
            }
            break;
        }

        return value;
    }

    private String generateUuid() {
        return UUID.randomUUID().toString();
    }

    public void refresh() {
        uuidStore.touchLastUpdateTime();
    }
}
