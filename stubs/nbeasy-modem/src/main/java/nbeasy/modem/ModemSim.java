/*
 * Bytes read from stdin in run go to the XMODEM receiver while a transfer is set; otherwise they
 * are split into lines for command. command checks the port rate, lets easy or at fill a list of
 * answer lines, maps failures to an error line and writes the list with send. Timer and socket
 * threads send their URCs through the same synchronized send, setStat and setRrc, so they never
 * interleave with an answer. Options come from the arguments, and settings that must outlive a
 * restart sit in the state properties, written by save. restart exits the JVM.
 */
package nbeasy.modem;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

/**
 * Stands in for the modem device: a simulator of the NB-IoT modules the program drives (SARA-R410,
 * SARA-N2, BG77 and the EASY device). It reads commands on stdin and answers on stdout, and runs
 * behind a pseudo-terminal made by socat (see run-modem.sh), so that programs find it as a serial
 * port. It answers only while the port is set to its model's rate (read with stty from the link),
 * keeps its state (radio, registration, operator, sockets, RAT, profile), sends URCs, relays socket
 * data to the cloud stand-in on a loopback address of its own setting, emulates the SIM applet behind
 * AT+CSIM, receives firmware by XMODEM and restarts (the launcher brings the port back) on request.
 */
public class ModemSim {
    enum Model { R410, N2, BG77, EASY }

    final Model model;
    final Map<String, String> opt = new HashMap<>();
    final Properties state = new Properties();
    final Path stateFile;
    final String link;
    final int baud;
    final OutputStream out = new FileOutputStream(FileDescriptor.out);
    final ScheduledExecutorService timer = Executors.newScheduledThreadPool(2);
    final InetSocketAddress cloud;
    final SimApplet applet;
    final String imei, imsi;
    final boolean sim;
    final List<String> plmns;
    final int attachDelay;

    boolean echo;
    int cmee, cfun = 1, copsMode, ceregN, csconN, rrc, hexMode, gps, copsAct = -1;
    String copsPlmn = "", regPlmn = "", apn = "nb.iot";
    int stat; // 0 not registered, 1 home, 2 searching, 5 roaming
    int psmMode = 1;
    String reqTau = "01000111", reqActive = "00100100";
    boolean cmerOn;
    int ucind = 0;
    ScheduledFuture<?> regTask;
    final Map<Integer, Sock> sockets = new TreeMap<>();
    Xmodem xmodem;
    byte[] firmwareFile;

    public static void main(String[] a) throws Exception {
        if (a.length > 0 && a[0].equals("decrypt")) { // decrypt <counterHex> <cipherHex> [--applet-key K]
            Map<String, String> o = new HashMap<>();
            for (int i = 3; i + 1 < a.length; i += 2) o.put(a[i].substring(2), a[i + 1]);
            System.out.println(new String(new SimApplet(o.get("applet-key"), null, "", 0).decrypt(a[1], a[2]), StandardCharsets.ISO_8859_1));
            return;
        }
        if (a.length == 0) {
            System.err.println("usage: ModemSim <R410|N2|BG77|EASY> [--link /dev/ttyUSB0] [--baud 9600|115200] [--no-sim] [--cloud host:port] ...");
            System.exit(2);
        }
        new ModemSim(a).run();
    }

    ModemSim(String[] a) throws IOException {
        model = Model.valueOf(a[0].toUpperCase().replace("SARA-", "").replace("EASY-DEVICE", "EASY"));
        for (int i = 1; i < a.length; i++) {
            String k = a[i].replaceFirst("^--", "");
            if (i + 1 < a.length && !a[i + 1].startsWith("--")) opt.put(k, a[++i]);
            else opt.put(k, "true");
        }
        link = opt.get("link");
        baud = Integer.parseInt(opt.getOrDefault("baud", model == Model.EASY ? "115200" : "9600"));
        stateFile = Paths.get(opt.getOrDefault("state", "/tmp/nbeasy-modem-"
                + (link == null ? model.name() : Paths.get(link).getFileName()) + ".properties"));
        if (Files.exists(stateFile)) try (Reader r = Files.newBufferedReader(stateFile)) { state.load(r); }
        String[] c = opt.getOrDefault("cloud", "127.0.0.1:40003").split(":");
        cloud = new InetSocketAddress(InetAddress.getByName(c[0]), Integer.parseInt(c[1]));
        if (!cloud.getAddress().isLoopbackAddress()) throw new IllegalArgumentException("--cloud must be a loopback address");
        imei = opt.getOrDefault("imei", Map.of(Model.R410, "357520071234561", Model.N2, "357517081234562",
                Model.BG77, "866349041234563", Model.EASY, "357520071234564").get(model));
        imsi = opt.getOrDefault("imsi", "262019876543210");
        sim = !opt.containsKey("no-sim");
        plmns = Arrays.asList(opt.getOrDefault("plmns", "26201,26202,26203").split(","));
        attachDelay = Integer.parseInt(opt.getOrDefault("attach-delay", "1500"));
        echo = Integer.parseInt(opt.getOrDefault("echo", model == Model.R410 || model == Model.BG77 ? "1" : "0")) == 1;
        copsMode = Integer.parseInt(state.getProperty("cops", "0"));
        applet = new SimApplet(opt.get("applet-key"), opt.get("applet-aid"), imsi, Long.parseLong(state.getProperty("counter", "0")));
        state.remove("restart");
        save();
        rate(); // the first stty of a JVM is slow: it runs before the start is reported, so the first probe is answered in time
        log("started " + model + " at " + baud + " baud, firmware " + firmware() + (sim ? "" : ", no SIM"));
        if (model != Model.EASY && cfun == 1 && copsMode != 2) timer.schedule(this::updateRegistration, 200, TimeUnit.MILLISECONDS);
    }

    // ------------------------------------------------------------------ input / output

    void run() throws IOException {
        InputStream in = new FileInputStream(FileDescriptor.in);
        StringBuilder line = new StringBuilder();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            for (int i = 0; i < n; i++) {
                Xmodem x = xmodem;
                if (x != null) {
                    if (x.take(buf[i] & 0xff)) continue;
                    xmodem = null;
                    firmwareFile = x.file();
                    log("XMODEM " + (firmwareFile == null ? "aborted" : "received " + firmwareFile.length + " bytes"));
                    continue;
                }
                char ch = (char) (buf[i] & 0xff);
                if (ch == '\r' || ch == '\n') {
                    if (line.length() > 0) command(line.toString().trim());
                    line.setLength(0);
                } else line.append(ch);
            }
        }
        log("input closed");
        System.exit(0);
    }

    /**
     * The answer goes out only when the port is at this model's rate, both when the line is read and when the
     * answer is written (a scan may have reopened the port at another rate meanwhile); else it is lost like on a real line.
     * URCs of other threads wait for the lock, so they come after the answer of the command that caused them.
     */
    synchronized void command(String line) {
        if (line.isEmpty()) return;
        int rate = rate();
        if (rate != 0 && rate != baud) {
            log("ignored at " + rate + " baud: " + line);
            return;
        }
        log("> " + line);
        List<String> r = new ArrayList<>();
        if (echo) r.add(line);
        try {
            if (model == Model.EASY) easy(line, r);
            else r.add(at(line, r));
        } catch (Cme e) {
            r.add(model == Model.EASY ? e.getMessage() : cmee == 0 ? "ERROR" : "+CME ERROR: " + e.code);
        } catch (RuntimeException e) {
            r.add(model == Model.EASY ? "EASY#Error:Incorrect" : "ERROR");
        }
        rate = rate();
        if (rate != 0 && rate != baud) {
            log("answer dropped, port now at " + rate + " baud: " + line);
            return;
        }
        send(r.toArray(new String[0]));
    }

    int rate() {
        if (link == null) return 0;
        try {
            Process p = new ProcessBuilder("stty", "-F", link, "speed").redirectErrorStream(true).start();
            String s = new String(p.getInputStream().readAllBytes()).trim();
            p.waitFor();
            return Integer.parseInt(s);
        } catch (Exception e) {
            return 0;
        }
    }

    synchronized void send(String... lines) {
        StringBuilder b = new StringBuilder();
        for (String l : lines) {
            b.append(l).append("\r\n");
            log("< " + l);
        }
        raw(b.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    synchronized void raw(byte[] b) {
        try {
            out.write(b);
            out.flush();
        } catch (IOException e) {
            System.exit(0);
        }
    }

    static void log(String s) {
        System.err.println("[modem " + LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")) + "] " + s);
    }

    static class Cme extends RuntimeException {
        final int code;
        Cme(int code) { super("EASY#Error:Failure"); this.code = code; }
        Cme(String easy) { super(easy); this.code = 100; }
    }

    // ------------------------------------------------------------------ persistent state, restart

    String firmware() {
        return state.getProperty("firmware", opt.containsKey("firmware") ? opt.get("firmware") : Map.of(Model.R410, "L0.0.00.00.05.08,A.02.04", Model.N2, "06.57,A07.03",
                Model.BG77, "BG77LAR02A04,01.200", Model.EASY, "2.3").get(model));
    }

    String urat() {
        return state.getProperty("urat", "8");
    }

    void save() {
        state.setProperty("counter", String.valueOf(applet == null ? 0 : applet.counter));
        try (Writer w = Files.newBufferedWriter(stateFile)) {
            state.store(w, "modem stand-in state (kept over restarts)");
        } catch (IOException e) {
            log("state not saved: " + e);
        }
    }

    /** Drops the port: the launcher sees the restart request, waits and starts socat and the simulator again. */
    void restart(int seconds) {
        timer.schedule(() -> {
            state.setProperty("restart", String.valueOf(seconds));
            save();
            log("restart, port away for " + seconds + " s");
            System.exit(0);
        }, 300, TimeUnit.MILLISECONDS);
    }

    // ------------------------------------------------------------------ registration

    boolean registered() {
        return stat == 1 || stat == 5;
    }

    synchronized void updateRegistration() {
        boolean want = cfun == 1 && sim && copsMode != 2;
        String target = copsMode == 1 ? copsPlmn : plmns.contains(imsi.substring(0, 5)) ? imsi.substring(0, 5) : plmns.get(0);
        if (regTask != null) regTask.cancel(false);
        if (!want) {
            setStat(0);
            return;
        }
        if (registered() && target.equals(regPlmn)) return;
        setStat(2);
        if (!plmns.contains(target)) return;
        // Registration needs no search or radio conditions here: any target in the --plmns list is
        // reached after the fixed attachDelay, and any other target stays at stat 2.
        regTask = timer.schedule(() -> {
            synchronized (this) {
                regPlmn = target;
                setStat(target.startsWith(imsi.substring(0, 3)) ? 1 : 5); // roaming only abroad
                setRrc(1);
                timer.schedule(() -> setRrc(0), 5, TimeUnit.SECONDS);
            }
        }, attachDelay, TimeUnit.MILLISECONDS);
    }

    synchronized void setStat(int s) {
        if (s == stat) return;
        boolean was = registered();
        stat = s;
        if (!registered()) regPlmn = "";
        if (model == Model.EASY) {
            send("EASY~ModemStatus:" + easyStatus());
            return;
        }
        if (ceregN > 0) send("+CEREG: " + cereg(false));
        if (cmerOn && (ucind & 4) != 0 && was != registered()) send("+CIEV: 3," + (registered() ? 1 : 0));
        if (cmerOn && (ucind & 2) != 0 && was != registered()) send("+CIEV: 2," + (registered() ? 4 : 0));
    }

    synchronized void setRrc(int v) {
        if (v == rrc) return;
        rrc = v;
        if (csconN == 1 && model != Model.EASY) send((model == Model.BG77 ? "+QCSCON: " : "+CSCON: ") + v);
    }

    /** MCC, MNC, TAC (hex), cell id (hex) of the serving cell. */
    String[] cell() {
        if (opt.containsKey("cell")) return opt.get("cell").split(",");
        String p = regPlmn.isEmpty() ? plmns.get(0) : regPlmn;
        int k = Math.max(0, plmns.indexOf(p)) + 1;
        String[] tac = {"1A2B", "1234", "3039"}, ci = {"01A2B3C4", "0000774D", "00111111"};
        // The serving cell comes from a fixed table indexed by the PLMN's position in the list,
        // where a module reports the cell it actually camps on.
        return new String[]{p.substring(0, 3), p.substring(3), tac[(k - 1) % 3], ci[(k - 1) % 3]};
    }

    int act() { // AcT as CEREG/COPS report it
        if (model == Model.N2) return 9;
        boolean m1 = model == Model.BG77 ? copsAct == 8 || (copsAct < 0 && urat().startsWith("7")) : urat().startsWith("7");
        return m1 ? (model == Model.BG77 ? 8 : 7) : 9;
    }

    String cereg(boolean read) {
        String s = (read ? ceregN + "," : "") + stat;
        if (ceregN < 2 || !registered()) return s;
        String[] c = cell();
        s += ",\"" + c[2] + "\"," + (model == Model.R410 && ceregN >= 4 ? "\"\"," : "") + "\"" + c[3] + "\"," + act();
        if (ceregN >= 4) s += ",,,\"" + reqActive + "\",\"" + reqTau + "\"";
        return s;
    }

    // ------------------------------------------------------------------ AT commands

    static List<String> args(String s) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("\"([^\"]*)\"|([^,]*)").matcher(s);
        int pos = 0;
        while (pos <= s.length() && m.find(pos)) {
            l.add(m.group(1) != null ? m.group(1) : m.group(2).trim());
            pos = m.end() + 1;
            if (m.end() >= s.length()) break;
        }
        return l;
    }

    void need(boolean ok, int code) {
        if (!ok) throw new Cme(code);
    }

    void needSim() {
        need(sim, 10);
    }

    boolean is(Model... ms) {
        return Arrays.asList(ms).contains(model);
    }

    String at(String line, List<String> r) {
        String u = line.toUpperCase();
        need(u.startsWith("AT"), 100);
        String rest = line.substring(2);
        int eq = rest.indexOf('=');
        String name = (eq < 0 ? rest.replaceFirst("\\?$", "") : rest.substring(0, eq)).toUpperCase();
        boolean read = eq < 0 && rest.endsWith("?"), test = eq >= 0 && rest.substring(eq).equals("=?");
        String argText = eq < 0 || test ? "" : rest.substring(eq + 1);
        List<String> a = args(argText);
        boolean set = eq >= 0 && !test;
        int a0 = set && !a.isEmpty() && a.get(0).matches("-?\\d+") ? Integer.parseInt(a.get(0)) : -1;
        String[] c = cell();
        switch (name) {
            case "": return "OK";
            case "E0": case "E1": case "E": echo = name.equals("E1"); return "OK";
            case "I": case "I0":
                if (is(Model.BG77)) r.addAll(List.of("Quectel", "BG77", "Revision: " + firmware().split(",")[0]));
                else r.addAll(List.of("Manufacturer: u-blox", "Model: " + modelName(), "Revision: " + firmware().split(",")[0], "IMEI: " + imei));
                return "OK";
            case "I9": r.add(firmware()); return "OK";
            case "+CGMI": r.add(is(Model.BG77) ? "Quectel" : "u-blox"); return "OK";
            case "+CGMM": r.add(modelName()); return "OK";
            case "+CGMR":
                r.add(is(Model.R410) ? firmware().split(",")[0] + " [Feb 03 2018 13:00:41]" : is(Model.N2) ? "V100R100C10B" + firmware().substring(0, 5).replace(".", "") + "SP3" : firmware().split(",")[0]);
                return "OK";
            case "+CGSN": case "+GSN": r.add(set && a0 == 1 ? "+CGSN: " + imei : imei); return "OK";
            case "+CIMI": needSim(); r.add(imsi); return "OK";
            // Every SIM gets the same ICCID, while a module reads it from the card.
            case "+CCID": needSim(); r.add("+CCID: 8949020000012345678"); return "OK";
            case "+CMEE":
                if (read) r.add("+CMEE: " + cmee); else if (set) { need(a0 >= 0 && a0 <= 2, 50); cmee = a0; }
                return "OK";
            case "+CPIN": needSim(); r.add("+CPIN: READY"); return "OK";
            case "+CFUN":
                if (read) { r.add("+CFUN: " + cfun); return "OK"; }
                if (test) { r.add("+CFUN: (0,1,4" + (is(Model.N2) ? "" : ",15,16") + "),(0,1)"); return "OK"; }
                need(set && (a0 == 0 || a0 == 1 || a0 == 4 || (a0 == 15 || a0 == 16) && !is(Model.N2)), 50);
                if (a0 == 1 && !sim && is(Model.N2)) throw new Cme(10);
                if (a0 >= 15 || a.size() > 1 && a.get(1).equals("1")) { restart(Integer.parseInt(opt.getOrDefault("restart-delay", "3"))); return "OK"; }
                cfun = a0;
                if (cfun != 1) sockets.keySet().forEach(this::closeSocket);
                updateRegistration();
                return "OK";
            case "+CEREG":
                if (read) { r.add("+CEREG: " + cereg(true)); return "OK"; }
                if (test) { r.add("+CEREG: (0-5)"); return "OK"; }
                need(set && a0 >= 0 && a0 <= 5, 50); ceregN = a0; return "OK";
            case "+CGATT":
                if (read) { r.add("+CGATT: " + (registered() ? 1 : 0)); return "OK"; }
                need(set && (a0 == 0 || a0 == 1), 50); needSim();
                copsMode = a0 == 1 ? 0 : 2; if (a0 == 1) cfun = 1;
                updateRegistration(); return "OK";
            case "+COPS": return cops(read, test, set, a, r);
            case "+CGDCONT":
                if (set) { need(a.size() >= 3, 50); apn = a.get(2); return "OK"; }
                r.add(test ? "+CGDCONT: (1-8),\"IP\",,,(0),(0)" : "+CGDCONT: 1,\"IP\",\"" + apn + "\",\"" + (registered() ? "10.170.12.34" : "0.0.0.0") + "\",0,0");
                return "OK";
            // Signal quality is fixed at 18,99 while registered, where a module reports the
            // measured RSSI.
            case "+CSQ": r.add(registered() ? "+CSQ: 18,99" : "+CSQ: 99,99"); return "OK";
            case "+CIND":
                if (test) { r.add("+CIND: (\"battchg\",(0-5)),(\"signal\",(0-5)),(\"service\",(0,1)),(\"sounder\",(0,1)),(\"message\",(0,1)),(\"call\",(0,1)),(\"roam\",(0,1)),(\"smsfull\",(0,1)),(\"gprs\",(0-2)),(\"callsetup\",(0-3)),(\"callheld\",(0,1)),(\"simind\",(0-2))"); return "OK"; }
                r.add("+CIND: 5," + (registered() ? 4 : 0) + "," + (registered() ? 1 : 0) + ",0,0,0," + (stat == 5 ? 1 : 0) + ",0," + (registered() ? 1 : 0) + ",0,0," + (sim ? 1 : 0));
                return "OK";
            case "+CMER": if (set) cmerOn = a0 == 3; return "OK";
            case "+UCIND": need(is(Model.R410), 100); if (set) ucind = a0; else r.add("+UCIND: " + ucind); return "OK";
            case "+CPSMS":
                if (read) { r.add("+CPSMS: " + psmMode + ",,," + q(reqTau) + "," + q(reqActive)); return "OK"; }
                // The PSM mode and timers are only stored and echoed back; the simulator never
                // enters power saving mode or drops off the line because of them.
                if (set) { psmMode = a0; if (a.size() > 4) { reqTau = a.get(3); reqActive = a.get(4); } }
                return "OK";
            case "+UCPSMS":
                need(is(Model.R410), 100);
                r.add(registered() && psmMode == 1 ? "+UCPSMS: 1,,,\"" + reqTau + "\",\"" + reqActive + "\"" : "+UCPSMS: 0");
                return "OK";
            case "+CSCON":
                if (read) { r.add("+CSCON: " + csconN + "," + rrc); return "OK"; }
                need(set && (a0 == 0 || a0 == 1), 50); csconN = a0; return "OK";
            case "+CLAC": r.addAll(commandList()); return "OK";
            case "+CSIM": return csim(set, a, r);
            case "+URAT":
                need(is(Model.R410, Model.BG77), 100);
                if (read) { r.add("+URAT: " + urat()); return "OK"; }
                if (test) { r.add("+URAT: (7,8),(7,8)"); return "OK"; }
                for (String v : a) need(v.equals("7") || v.equals("8"), 50);
                need(a.size() == 1 || a.size() == 2 && !a.get(0).equals(a.get(1)), 50);
                state.setProperty("urat", String.join(",", a)); save(); return "OK";
            case "+UMNOPROF":
                need(is(Model.R410), 100);
                if (read) { r.add("+UMNOPROF: " + state.getProperty("umnoprof", "1")); return "OK"; }
                if (test) { r.add("+UMNOPROF: (0-6,8,19,21,28,31,32,39,41,44,45,46,90,100)"); return "OK"; }
                need(cfun == 0, 3); need(a0 >= 0 && a0 <= 100, 50);
                state.setProperty("umnoprof", String.valueOf(a0)); save(); return "OK";
            case "+UCGED":
                need(is(Model.R410), 100);
                if (set) { need(a0 == 0 || a0 == 2 || a0 == 5, 50); return "OK"; }
                need(registered(), 3);
                // RSRP and RSRQ lines are fixed text, not measurements, and the mode set above
                // does not change them.
                r.add("+RSRP: 123,6300,\"-095.70\",");
                r.add("+RSRQ: 123,6300,\"-10.80\",");
                return "OK";
            case "+UDCONF":
                need(is(Model.R410), 100);
                if (set && a.size() == 2) { hexMode = Integer.parseInt(a.get(1)); return "OK"; }
                r.add("+UDCONF: 1," + hexMode); return "OK";
            case "+USOCR": case "+NSOCR": case "+QIOPEN": case "+USOST": case "+NSOST": case "+QISENDEX":
            case "+USORF": case "+NSORF": case "+QIRD": case "+USOCL": case "+NSOCL": case "+QICLOSE":
                return socket(name, a, r);
            case "+UFWUPD": case "+UFWINSTALL": return firmware(name, a0, r);
            case "+NUESTATS": need(is(Model.N2), 100); nuestats(r); return "OK";
            case "+NCONFIG":
                need(is(Model.N2), 100);
                // A set of any NCONFIG setting is accepted and ignored, and the read always lists
                // the same two values.
                if (read) r.addAll(List.of("+NCONFIG: \"AUTOCONNECT\",\"FALSE\"", "+NCONFIG: \"CR_0354_0338_SCRAMBLING\",\"TRUE\""));
                return "OK";
            case "+NRB": need(is(Model.N2), 100); r.add("REBOOTING"); restart(Integer.parseInt(opt.getOrDefault("restart-delay", "3"))); return "OK";
            case "+QNWINFO":
                need(is(Model.BG77), 100);
                r.add(registered() ? "+QNWINFO: \"" + (act() == 8 ? "eMTC" : "NBIoT") + "\",\"" + regPlmn + "\",\"LTE BAND 20\",6300" : "+QNWINFO: No Service");
                return "OK";
            case "+QCSCON":
                need(is(Model.BG77), 100);
                if (read) { r.add("+QCSCON: " + csconN + "," + rrc); return "OK"; }
                csconN = a0; return "OK";
            case "+QENG":
                need(is(Model.BG77), 100);
                r.add(!registered() ? "+QENG: \"servingcell\",\"SEARCH\"" : "+QENG: \"servingcell\",\"" + (rrc == 1 ? "CONNECT" : "NOCONN") + "\",\""
                        + (act() == 8 ? "eMTC" : "NBIoT") + "\",\"FDD\"," + c[0] + "," + c[1] + "," + c[3].replaceFirst("^0+", "") + ",123,6300,20,3,3,"
                        + c[2] + ",-95,-10,-65,12,38");
                return "OK";
            case "+QCFG":
                need(is(Model.BG77), 100);
                // Only the celevel query answers; any other QCFG setting is accepted with a bare
                // OK and changes nothing.
                if (!a.isEmpty() && a.get(0).equalsIgnoreCase("celevel")) { need(registered(), 3); r.add("+QCFG: \"celevel\",0"); }
                return "OK";
            case "+QPSMS": case "+QPSMCFG": case "+QURCCFG": case "+QINDCFG": case "+QICSGP": case "+QGPSCFG":
                need(is(Model.BG77), 100);
                // These configuration commands take effect only as far as AT+QICSGP stores the
                // APN; all other arguments are ignored.
                if (name.equals("+QICSGP") && a.size() >= 3) apn = a.get(2);
                return "OK";
            case "+QGPS":
                need(is(Model.BG77), 100);
                if (read) { r.add("+QGPS: " + gps); return "OK"; }
                need(set && a0 == 1, 50); need(gps == 0, 504); gps = 1; return "OK";
            case "+QGPSEND": need(is(Model.BG77) && gps == 1, 505); gps = 0; return "OK";
            // The fix is the --position option (default 51.16500,10.45528,250.5) and is given at
            // once after AT+QGPS=1, with no wait for satellites.
            case "+QGPSLOC": need(is(Model.BG77), 100); need(gps == 1, 505); r.add(gpsloc(a0 < 0 ? 0 : a0)); return "OK";
            case "+QPING": return ping(a, r);
            default: throw new Cme(100);
        }
    }

    static String q(String s) {
        return "\"" + s + "\"";
    }

    String modelName() {
        return Map.of(Model.R410, "SARA-R410M-02B", Model.N2, "SARA-N211-02X", Model.BG77, "BG77").get(model);
    }

    String cops(boolean read, boolean test, boolean set, List<String> a, List<String> r) {
        if (read) {
            r.add(registered() ? "+COPS: " + copsMode + ",2,\"" + regPlmn + "\"" + (is(Model.N2) ? "" : "," + act()) : "+COPS: " + copsMode);
            return "OK";
        }
        if (test) {
            StringBuilder b = new StringBuilder("+COPS: ");
            for (String p : plmns) b.append("(1,\"\",\"\",\"").append(p).append("\",").append(act()).append("),");
            r.add(b + ",(0-4),(0-2)");
            return "OK";
        }
        need(set, 50);
        int mode = Integer.parseInt(a.get(0));
        need(mode >= 0 && mode <= 4, 50);
        if (mode == 3) return "OK"; // format only; the numeric format is always used
        if (mode != 2) needSim();
        if (mode == 1 || mode == 4) {
            need(a.size() >= 3 && a.get(2).matches("\\d{5,6}"), 50);
            if (!plmns.contains(a.get(2)) && mode == 1) throw new Cme(30);
            copsPlmn = a.get(2);
            mode = 1;
        }
        if (a.size() >= 4 && a.get(3).matches("\\d+")) copsAct = Integer.parseInt(a.get(3));
        copsMode = mode;
        state.setProperty("cops", String.valueOf(copsMode));
        save();
        updateRegistration();
        return "OK";
    }

    List<String> commandList() {
        List<String> l = new ArrayList<>(List.of("AT", "ATE0", "ATE1", "ATI", "ATI9", "AT+CGMI", "AT+CGMM", "AT+CGMR", "AT+CGSN", "AT+CIMI",
                "AT+CMEE", "AT+CPIN", "AT+CFUN", "AT+CEREG", "AT+CGATT", "AT+CGDCONT", "AT+COPS", "AT+CSQ", "AT+CPSMS", "AT+CSCON", "AT+CLAC"));
        if (is(Model.R410)) l.addAll(List.of("AT+CIND", "AT+CMER", "AT+UCIND", "AT+UCPSMS", "AT+CSIM", "AT+URAT", "AT+UMNOPROF", "AT+UCGED",
                "AT+UDCONF", "AT+USOCR", "AT+USOST", "AT+USORF", "AT+USOCL", "AT+UFWUPD", "AT+UFWINSTALL"));
        if (is(Model.N2)) l.addAll(List.of("AT+NUESTATS", "AT+NCONFIG", "AT+NSOCR", "AT+NSOST", "AT+NSORF", "AT+NSOCL", "AT+NRB"));
        if (is(Model.BG77)) l.addAll(List.of("AT+CSIM", "AT+URAT", "AT+QNWINFO", "AT+QCSCON", "AT+QENG", "AT+QCFG", "AT+QGPS", "AT+QGPSLOC",
                "AT+QGPSEND", "AT+QPING", "AT+QIOPEN", "AT+QISENDEX", "AT+QIRD", "AT+QICLOSE"));
        return l;
    }

    void nuestats(List<String> r) {
        boolean reg = registered();
        String[] c = cell();
        Object[][] radio = {{"Signal power", reg ? -957 : -32768}, {"Total power", reg ? -651 : -32768}, {"TX power", reg ? 230 : -32768},
                {"TX time", 1843}, {"RX time", 20311}, {"Cell ID", reg ? Long.parseLong(c[3], 16) : 0}, {"ECL", reg ? 0 : 255},
                {"SNR", reg ? 12 : -32768}, {"EARFCN", reg ? 6300 : 0}, {"PCI", reg ? 123 : 0}, {"RSRQ", reg ? -108 : -32768}};
        // All NUESTATS figures are constants, switched only between a registered and an
        // unregistered set.
        for (Object[] v : radio) r.add("NUESTATS: \"RADIO\",\"" + v[0] + "\"," + v[1]);
        Object[][] bler = {{"RLC UL BLER", 0}, {"RLC DL BLER", 0}, {"MAC UL BLER", 0}, {"MAC DL BLER", 0}, {"Total TX bytes", 1024},
                {"Total RX bytes", 2048}, {"Total TX blocks", 12}, {"Total RX blocks", 24}, {"Total RTX blocks", 0}};
        for (Object[] v : bler) r.add("NUESTATS: \"BLER\",\"" + v[0] + "\"," + v[1]);
        Object[][] thp = {{"RLC UL", 150}, {"RLC DL", 300}, {"MAC UL", 160}, {"MAC DL", 320}};
        for (Object[] v : thp) r.add("NUESTATS: \"THP\",\"" + v[0] + "\"," + v[1]);
    }

    String gpsloc(int mode) {
        String[] p = opt.getOrDefault("position", "51.16500,10.45528,250.5").split(",");
        double lat = Double.parseDouble(p[0]), lon = Double.parseDouble(p[1]);
        ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC);
        String utc = String.format("%02d%02d%02d.000", t.getHour(), t.getMinute(), t.getSecond());
        String la = mode == 2 ? String.format(Locale.ROOT, "%.5f", lat) : dm(lat, 2) + (lat < 0 ? "S" : "N");
        String lo = mode == 2 ? String.format(Locale.ROOT, "%.5f", lon) : dm(lon, 3) + (lon < 0 ? "W" : "E");
        return "+QGPSLOC: " + utc + "," + la + "," + lo + ",0.9," + p[2] + ",3,0.00,0.0,0.0,"
                + String.format("%02d%02d%02d", t.getDayOfMonth(), t.getMonthValue(), t.getYear() % 100) + ",09";
    }

    static String dm(double deg, int width) { // ddmm.mmmm form of the NMEA position
        double d = Math.abs(deg);
        int whole = (int) d;
        return String.format(Locale.ROOT, "%0" + width + "d%07.4f", whole, (d - whole) * 60);
    }

    String ping(List<String> a, List<String> r) {
        need(is(Model.BG77), 100);
        need(a.size() >= 2, 50);
        String host = a.get(1);
        int timeout = a.size() > 2 ? Integer.parseInt(a.get(2)) : 4, count = a.size() > 3 ? Integer.parseInt(a.get(3)) : 4;
        need(timeout >= 1 && timeout <= 255 && count >= 1 && count <= 10 && !host.isEmpty(), 50);
        need(registered(), 3);
        // No packet is sent to the host; it is only echoed in the answers. Each round trip comes
        // from the formula below, for example 20 + (0 + 4 * 11) % 60 = 64 ms for the first of four
        // pings with timeout 4.
        timer.execute(() -> {
            int rcvd = 0, min = Integer.MAX_VALUE, max = 0, sum = 0;
            for (int i = 0; i < count; i++) {
                int ms = 20 + (i * 37 + timeout * 11) % 60; // round trip computed from the number and the timeout
                boolean lost = ms >= timeout * 1000;
                pause(Math.min(ms, timeout * 1000));
                if (lost) { send("+QPING: 569"); continue; }
                rcvd++; min = Math.min(min, ms); max = Math.max(max, ms); sum += ms;
                send("+QPING: 0,\"" + host + "\",32," + ms + ",255");
            }
            send("+QPING: 0," + count + "," + rcvd + "," + (count - rcvd) + "," + (rcvd == 0 ? 0 : min) + "," + max + "," + (rcvd == 0 ? 0 : sum / rcvd));
        });
        return "OK";
    }

    static void pause(long ms) {
        try { Thread.sleep(ms); } catch (InterruptedException ignored) { }
    }

    // ------------------------------------------------------------------ SIM applet, firmware

    String csim(boolean set, List<String> a, List<String> r) {
        need(is(Model.R410, Model.BG77), 100);
        need(set && a.size() == 2, 50);
        needSim();
        String apdu = a.get(1);
        need(apdu.length() == Integer.parseInt(a.get(0)) && apdu.matches("([0-9A-Fa-f]{2})+"), 50);
        String resp = applet.process(apdu.toUpperCase());
        state.setProperty("counter", String.valueOf(applet.counter));
        r.add("+CSIM: " + resp.length() + ",\"" + resp + "\"");
        return "OK";
    }

    String firmware(String name, int a0, List<String> r) {
        need(is(Model.R410), 100);
        if (name.equals("+UFWUPD")) {
            need(a0 == 3, 50);
            firmwareFile = null;
            Xmodem x = new Xmodem();
            x.output = this::raw;
            xmodem = x;
            timer.execute(() -> { // the receiver asks for CRC blocks with 'C' until the first block comes
                for (int i = 0; i < 60 && xmodem == x && !x.started; i++) {
                    pause(i == 0 ? 300 : 1000);
                    if (xmodem == x && !x.started) raw(new byte[]{'C'});
                }
                if (xmodem == x && !x.started) { xmodem = null; log("XMODEM: no sender"); }
                while (xmodem == x && System.currentTimeMillis() - x.last < 15000) pause(500);
                if (xmodem == x) { xmodem = null; log("XMODEM: sender silent for 15 s, transfer dropped"); }
            });
            return "OK";
        }
        need(firmwareFile != null, 100);
        String text = new String(firmwareFile, StandardCharsets.ISO_8859_1);
        // Installing only looks for a version text such as L0.0.00.00.05.08,A.02.04 in the
        // received bytes and keeps it as the firmware version. When the A part is missing, A.02.00
        // is added.
        Matcher m = Pattern.compile("[LM]0\\.[0-9.]*[0-9](,A\\.[0-9.]*[0-9])?").matcher(text);
        need(m.find(), 100);
        state.setProperty("firmware", m.group().contains(",") ? m.group() : m.group() + ",A.02.00");
        try {
            Files.write(Paths.get(stateFile + ".firmware"), firmwareFile);
        } catch (IOException ignored) { }
        log("installing firmware " + m.group());
        save();
        restart(Integer.parseInt(opt.getOrDefault("install-delay", "6")));
        return "OK";
    }

    // ------------------------------------------------------------------ sockets and the cloud relay

    class Sock {
        final int id;
        final DatagramSocket udp;
        String ip = "";
        int port;
        final Deque<byte[]> rx = new ArrayDeque<>();

        Sock(int id) throws SocketException {
            this.id = id;
            udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            Thread t = new Thread(this::receive, "socket-" + id);
            t.setDaemon(true);
            t.start();
        }

        void receive() {
            byte[] b = new byte[1500];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(b, b.length);
                    udp.receive(p);
                    byte[] data = Arrays.copyOf(p.getData(), p.getLength());
                    synchronized (ModemSim.this) {
                        rx.add(data);
                        setRrc(1);
                        if (model == Model.R410) send("+UUSORF: " + id + "," + data.length);
                        else if (model == Model.N2) send("+NSONMI: " + id + "," + data.length);
                        else if (model == Model.BG77) send("+QIURC: \"recv\"," + id);
                        else {
                            rx.poll();
                            String text = new String(data, StandardCharsets.ISO_8859_1);
                            send("EASY~RX:" + ip + "," + port + "," + data.length + "," + text);
                        }
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }

        void transmit(String ip, int port, byte[] data) throws IOException {
            this.ip = ip;
            this.port = port;
            // Every datagram goes to the --cloud loopback address whatever ip and port the command
            // names. Those are only kept for the read answers and EASY~RX.
            udp.send(new DatagramPacket(data, data.length, cloud));
            log("relayed " + data.length + " bytes for " + ip + ":" + port + " to the cloud stand-in at " + cloud);
            setRrc(1);
            timer.schedule(() -> setRrc(0), 5, TimeUnit.SECONDS);
        }
    }

    Sock openSocket(int id) {
        try {
            Sock s = new Sock(id);
            sockets.put(id, s);
            return s;
        } catch (SocketException e) {
            throw new Cme(3);
        }
    }

    void closeSocket(int id) {
        Sock s = sockets.get(id);
        if (s != null) s.udp.close();
    }

    int freeId(int from) {
        sockets.values().removeIf(s -> s.udp.isClosed());
        int id = from;
        while (sockets.containsKey(id)) id++;
        need(id < 7 + from, 3);
        return id;
    }

    static byte[] hex(String h) {
        byte[] b = new byte[h.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02X", x));
        return s.toString();
    }

    synchronized String socket(String name, List<String> a, List<String> r) {
        sockets.values().removeIf(s -> s.udp.isClosed());
        switch (name) {
            case "+USOCR": need(is(Model.R410) && a.get(0).equals("17"), 50); r.add("+USOCR: " + openSocket(freeId(0)).id); return "OK";
            case "+NSOCR": need(is(Model.N2) && a.size() >= 3 && a.get(1).equals("17"), 50); r.add(String.valueOf(openSocket(freeId(0)).id)); return "OK";
            case "+QIOPEN": {
                need(is(Model.BG77) && a.size() >= 5, 50);
                int id = Integer.parseInt(a.get(1));
                if (sockets.containsKey(id)) { r.add("+QIOPEN: " + id + ",563"); return "OK"; }
                if (!registered()) { r.add("+QIOPEN: " + id + ",561"); return "OK"; }
                Sock s = openSocket(id);
                s.ip = a.get(3);
                s.port = Integer.parseInt(a.get(4));
                r.add("+QIOPEN: " + id + ",0"); // before the OK, so the caller finds it when the OK comes
                return "OK";
            }
            case "+USOST": case "+NSOST": {
                need(is(name.equals("+USOST") ? Model.R410 : Model.N2) && a.size() >= 5, 50);
                Sock s = sockets.get(Integer.parseInt(a.get(0)));
                need(s != null, 3);
                need(registered(), 3);
                int len = Integer.parseInt(a.get(3));
                byte[] data = name.equals("+NSOST") || hexMode == 1 ? hex(a.get(4)) : a.get(4).getBytes(StandardCharsets.ISO_8859_1);
                need(data.length == len, 50);
                relay(s, a.get(1), Integer.parseInt(a.get(2)), data);
                r.add((name.equals("+USOST") ? "+USOST: " : "") + s.id + "," + len);
                return "OK";
            }
            case "+QISENDEX": {
                need(is(Model.BG77) && a.size() == 2, 50);
                Sock s = sockets.get(Integer.parseInt(a.get(0)));
                need(s != null && registered(), 3);
                relay(s, s.ip, s.port, hex(a.get(1)));
                return "SEND OK";
            }
            case "+USORF": case "+NSORF": case "+QIRD": {
                need(is(name.equals("+USORF") ? Model.R410 : name.equals("+NSORF") ? Model.N2 : Model.BG77), 50);
                Sock s = sockets.get(Integer.parseInt(a.get(0)));
                need(s != null, 3);
                int max = a.size() > 1 ? Integer.parseInt(a.get(1)) : 1500;
                byte[] data = s.rx.peek();
                if (data == null) {
                    if (name.equals("+USORF")) r.add("+USORF: " + s.id + ",0");
                    if (name.equals("+QIRD")) r.add("+QIRD: 0");
                    return "OK";
                }
                byte[] part = Arrays.copyOf(data, Math.min(max, data.length));
                s.rx.poll();
                if (part.length < data.length) s.rx.addFirst(Arrays.copyOfRange(data, part.length, data.length));
                int remaining = s.rx.stream().mapToInt(d -> d.length).sum();
                String text = new String(part, StandardCharsets.ISO_8859_1);
                if (name.equals("+USORF")) r.add("+USORF: " + s.id + ",\"" + s.ip + "\"," + s.port + "," + part.length + ",\"" + (hexMode == 1 ? hex(part) : text) + "\"");
                else if (name.equals("+NSORF")) r.add(s.id + "," + s.ip + "," + s.port + "," + part.length + "," + hex(part) + "," + remaining);
                else { r.add("+QIRD: " + part.length + ",\"" + s.ip + "\"," + s.port); r.add(text); r.add(""); }
                return "OK";
            }
            default: { // close
                Sock s = sockets.remove(Integer.parseInt(a.get(0)));
                need(s != null, 3);
                s.udp.close();
                return "OK";
            }
        }
    }

    void relay(Sock s, String ip, int port, byte[] data) {
        try {
            s.transmit(ip, port, data);
        } catch (IOException e) {
            throw new Cme(3);
        }
    }

    // ------------------------------------------------------------------ EASY device

    static final String CELL_NAMES = "CellId,PCI,EARFCN,RSSI,RSRP,RSRQ,SNR,ECL,rxTime,txTime,rrcConnected,SignalBars,txPower,txBytes,rxBytes,"
            + "txBlocks,rxBlocks,rlcUlRate,rlcDlRate,macUlRate,macDlRate";

    String easyStatus() {
        return registered() ? "Attached" : stat == 2 ? "Attaching" : "Detached";
    }

    void easy(String line, List<String> r) {
        Matcher m = Pattern.compile("EASY\\+(\\w+)(?::(.*))?").matcher(line);
        if (!m.matches()) throw new Cme("EASY#Error:Incorrect");
        String id = m.group(1), arg = m.group(2);
        String ok = "EASY#" + id + ":Success";
        switch (id) {
            case "Help":
                for (String h : List.of("Help,+,0", "Device,+,0", "Device,-,5,DeviceType,HardwareRevision,FirmwareVersion,EasyIfVersion,IMEI",
                        "ModemStatus,+,0", "ModemStatus,-,1,Status", "ModemStatus,~,1,Status", "Attach,+,1,PLMN", "Detach,+,0", "Abort,+,0",
                        "CellInfo,+,0", "CellInfo,-,21," + CELL_NAMES, "TX,+,4,IP,Port,Length,Data", "RX,~,4,IP,Port,Length,Data"))
                    r.add("EASY-Help:" + h);
                break;
            case "Device":
                r.add("EASY-Device:" + (opt.getOrDefault("easy-type", "desk").equals("devkit") ? "EX-COM210" : "NB|DESK") + ",1.0," + firmware() + ",1," + imei);
                break;
            case "ModemStatus": r.add("EASY-ModemStatus:" + easyStatus()); break;
            case "Attach":
                if (!sim) throw new Cme("EASY#Attach:NoSimCard");
                if (stat != 0) throw new Cme("EASY#Attach:Busy");
                String plmn = arg == null || arg.isEmpty() ? "0" : arg.trim();
                if (!plmn.equals("0") && !plmns.contains(plmn)) throw new Cme("EASY#Attach:AttachFailure");
                copsMode = plmn.equals("0") ? 0 : 1;
                copsPlmn = plmn;
                cfun = 1;
                r.add(ok);
                timer.schedule(this::updateRegistration, 100, TimeUnit.MILLISECONDS);
                return;
            case "Detach": case "Abort":
                if (id.equals("Detach") && !registered()) throw new Cme("EASY#Detach:InvalidState");
                r.add(ok);
                copsMode = 2;
                sockets.keySet().forEach(this::closeSocket);
                timer.schedule(this::updateRegistration, 100, TimeUnit.MILLISECONDS);
                return;
            case "CellInfo": {
                if (!registered()) throw new Cme("EASY#CellInfo:InvalidState");
                String[] c = cell();
                // Cell figures are constants apart from the cell id and the RRC state.
                r.add("EASY-CellInfo:" + Long.parseLong(c[3], 16) + ",123,6300,-65,-95,-10,12,0,20311,1843," + rrc + ",4,23,1024,2048,12,24,150,300,160,320");
                break;
            }
            case "TX": {
                if (!registered()) throw new Cme("EASY#TX:InvalidState");
                String[] p = arg == null ? new String[0] : arg.split(",", 4);
                if (p.length < 4 || !p[1].matches("\\d+") || !p[2].matches("\\d+")) throw new Cme("EASY#TX:Incorrect");
                byte[] data = p[3].getBytes(StandardCharsets.ISO_8859_1);
                if (data.length != Integer.parseInt(p[2])) throw new Cme("EASY#TX:Incorrect");
                synchronized (this) {
                    sockets.values().removeIf(s -> s.udp.isClosed());
                    Sock s = sockets.isEmpty() ? openSocket(0) : sockets.values().iterator().next();
                    try {
                        s.transmit(p[0], Integer.parseInt(p[1]), data);
                    } catch (IOException e) {
                        throw new Cme("EASY#TX:TxFailure");
                    }
                }
                break;
            }
            default: throw new Cme("EASY#" + id + ":NotSupported");
        }
        r.add(ok);
    }
}
