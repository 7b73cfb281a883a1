/*
 * Builds a DeviceInfo profile: collectDeviceInfo calls each reader in turn for the subscriber id,
 * Android ID, SIM serial, MAC address, total memory, build fields and storage sizes. The
 * subscriber id reader and the MAC lookup each chain fallbacks, and the subscriber id falls back
 * to the fixed string "000000" when every step comes up empty. The only state is the Context
 * passed to the constructor and a log tag, and each call returns a new DeviceInfo.
 */
package com.evsania.industloan.helper;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evsania.industloan.api.device.bean.DeviceInfo;
import com.evsania.industloan.platform.util.Logger;
import com.evsania.industloan.platform.util.SignUtil;
import com.evsania.statissdk.util.MemoryInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class DeviceInfoCollector {
    private Context context;
    private String tag = getClass().getName();

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    public DeviceInfo collectDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.imsi = readSubscriberId(context);
        info.androidId = readAndroidId();
        info.serialNumber = readSimSerial();
        String wlanMac = readWlanMac();
        // When the wlan0 lookup gives an empty result, the MAC is parsed from the busybox ifconfig
        // output instead.
        if (SignUtil.isEmptyObject(wlanMac)) {
            wlanMac = readMacFromBusybox();
        }
        info.mac = wlanMac;
        info.memory = readMemTotal();
        info.brand = android.os.Build.BRAND;
        info.model = android.os.Build.MODEL;
        info.sdk = Build.VERSION.SDK;
        info.version = Build.VERSION.RELEASE;
        fillStorageInfo(info);
        return info;
    }

    /**
     * Tries these sources in order: the default subscriber id, then the SIM operator code, then a
     * hidden getSubscriberIdGemini(1), then the subscriber id of a second TelephonyManager named
     * by PhoneFactory.getServiceName(…, 1), then getSimSerialNumber(1). The first non-empty value
     * wins; if all are empty, or an exception escapes, the result is "000000".
     */
    private String readSubscriberId(Context lc) {
        try {
            TelephonyManager tm = (TelephonyManager) lc
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            if (imsi == null || "".equals(imsi)) {
                imsi = tm.getSimOperator();
            }
            // Reflection signature and argument shared by the slot-indexed calls: one int
            // parameter with the value 1.
            Class<?>[] paramTypes = new Class[1];
            paramTypes[0] = Integer.TYPE;
            Object[] args = new Object[1];
            args[0] = new Integer(1);

            if (imsi == null || "".equals(imsi)) {
                try {
                    Method mtd = tm.getClass().getDeclaredMethod(
                            "getSubscriberIdGemini", paramTypes);
                    mtd.setAccessible(true);
                    imsi = (String) mtd.invoke(tm, args);
                } catch (Exception e1) {
                    // A reflection failure, such as the method not existing, resets the value to
                    // null so the next fallback runs.
                    imsi = null;
                }
            }
            String imsi2;
            if (imsi != null && !"".equals(imsi)) {
                imsi2 = imsi;
            } else {
                try {
                    Class<?> factoryClass = Class
                            .forName("com.android.internal.telephony.PhoneFactory");
                    Method getServiceName = factoryClass.getMethod(
                            "getServiceName", String.class, int.class);
                    String telephonyService = (String) getServiceName
                            .invoke(factoryClass, Context.TELEPHONY_SERVICE, 1);
                    TelephonyManager tm2 = (TelephonyManager) lc
                            .getSystemService(telephonyService);// 取出第二块sim卡的TelephonyManager
                    imsi2 = tm2.getSubscriberId();
                } catch (Exception e) {
                    imsi2 = null;
                }
            }
            if (imsi2 == null || "".equals(imsi2)) {
                try {
                    Method mtd = tm.getClass().getDeclaredMethod(
                            "getSimSerialNumber", paramTypes);
                    mtd.setAccessible(true);
                    imsi2 = (String) mtd.invoke(tm, args);
                } catch (Exception e1) {
                    imsi2 = null;
                }
            }
            return imsi2 == null || "".equals(imsi2) ? "000000" : imsi2;
        } catch (Exception e) {
            // Catches failures outside the inner try blocks, for example a null TelephonyManager.
            return "000000";
        }
    }

    private String readAndroidId() {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Whatever getSimSerialNumber returns, null included, is stored as is.
     */
    private String readSimSerial() {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }

    /**
     * Finds the interface named wlan0 (case-insensitive) and formats its hardware address as
     * uppercase hex pairs joined by colons. Negative bytes print as two digits, so the bytes 0x0a
     * and (byte)0xff give "0A:FF". The result is "" if wlan0 is missing, has no address, or
     * enumeration throws.
     */
    private String readWlanMac() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] mac = intf.getHardwareAddress();
                if (mac == null) {
                    return "";
                }

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac) {
                    buf.append(String.format("%02X:", aMac));
                }
                // Drops the trailing colon that the loop leaves; the guard covers an address array
                // of length zero.
                if (buf.length() > 0) {
                    buf.deleteCharAt(buf.length() - 1);
                }
                return buf.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Takes the first line of busybox ifconfig that contains HWaddr, keeps the text after that
     * word minus its last character, then lower-cases and trims it. For example, "eth0 ... HWaddr
     * AA:BB:CC:DD:EE:FF " becomes "aa:bb:cc:dd:ee:ff".
     */
    private String readMacFromBusybox() {
        String mac = runCommandForLine("busybox ifconfig", "HWaddr");
        // A null result means the output ended with no matching line.
        if (mac == null) {
            return "";
        }
        if (mac.length() > 0 && mac.contains("HWaddr")) {
            String address = mac.substring(mac.indexOf("HWaddr") + 6, mac.length() - 1);
            // If the remainder is empty or one character long, the raw line is returned trimmed
            // instead.
            if (address.length() > 1) {
                mac = address.toLowerCase();
            }
        }
        return mac.trim();
    }

    /**
     * Reads the command's standard output line by line and returns the first line that contains
     * keyword. It returns null if the output ends first and "" if starting the command or reading
     * fails. Once started, the process is destroyed in finally whether or not a line was found.
     */
    private String runCommandForLine(String command, String keyword) {
        String line;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            InputStreamReader inputStreamReader = new InputStreamReader(process.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            while (true) {
                line = bufferedReader.readLine();
                if (line == null || line.contains(keyword)) {
                    break;
                }
                Logger.verbose(tag, "--> mac line: " + line);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (process != null) {
                try {
                    process.getInputStream().close();
                } catch (Exception ignored) {
                }
                process.destroy();
            }
        }
        Logger.verbose(tag, "--> mac result: " + line);
        return line;
    }

    /**
     * Takes the second whitespace-separated token of the first line of /proc/meminfo, the MemTotal
     * line in kB, and returns it rounded up as a whole-number string. For example, "MemTotal:
     * 3882384 kB" gives "3882384". A read failure leaves memTotal null and the result is "0".
     */
    public static String readMemTotal() {
        String path = "/proc/meminfo";// 系统内存信息文件
        String memTotal = null;
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            // 读取meminfo第一行，系统总内存大小
            memTotal = bufferedReader.readLine().split("\\s+")[1];
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "" + (memTotal != null ? (long) Math.ceil(new Float(Float.valueOf(memTotal).floatValue()).doubleValue()) : 0L);
    }

    /**
     * Copies MemoryInfo.getSizes as strings: index 0 goes to totalSpace, index 1 to
     * availableSpace.
     */
    private void fillStorageInfo(DeviceInfo info) {
        long[] storage = MemoryInfo.getSizes();
        info.totalSpace = ("" + storage[0]);
        info.availableSpace = ("" + storage[1]);
    }
}
