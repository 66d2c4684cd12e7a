#!/usr/bin/env python3
"""Stand-in for the SBX LAN hub, which can't be had here (Python 3 stdlib only).

Run:  python3 stubs/hub_stub.py --port 8443 [--data stubs/hub_records.json] [--apk-dir DIR]
It binds 127.0.0.1 only and prints "hub stub listening on 127.0.0.1:PORT" once ready.
It serves what the app calls and no more: /api/status, /api/soundmoney, /api/push,
/api/soundmoney/advisory, /api/updates, /download/vega, and /rates/latest.json (the stand-in
for the rates publisher's own web page, read by DirectUpmaClient when the hub is down).
State is in memory: the records of the data file plus the records pushed to it (upsert by date).
"""
import argparse
import datetime
import json
import os
import re
import statistics
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

APK_NAME = re.compile(r"^LYRA-VEGA-v(\d+(?:\.\d+)*)\.apk$")
# Keys pushUpmaRates sends -> the record keys parseRecord reads first. The ratios it also sends
# (comexRatio, upmaRatio, ratioSpread) and the change strings are dropped: parseRecord reads neither.
PUSH_KEYS = {
    "rateDate": "rate_date", "comexGold": "gold_spot", "goldSpot": "gold_spot",
    "comexSilver": "silver_spot", "silverSpot": "silver_spot", "goldDollarRate": "gold_dollar_rate",
    "gold1Oz": "gold_1oz", "goldOunceRate": "gold_1oz", "silver1Oz": "silver_1oz",
    "silverDollarRate": "silver_1oz", "goldbackAer": "goldback_aer", "goldbackOfficialPrice": "goldback_aer",
    "goldback1": "goldback_1", "goldbackRate": "goldback_1", "gold1OzSell": "gold_buy_back",
    "goldBuyBack": "gold_buy_back", "silver1OzSell": "silver_buy_back", "silverBuyBack": "silver_buy_back",
    "goldbackBuyBack": "goldback_buy_back", "fetchedAtTimestamp": "fetched_at_timestamp",
    "fetchedAtFormatted": "fetched_at_formatted",
}


class Hub:
    def __init__(self, data_path, apk_dir):
        self.lock = threading.Lock()
        self.apk_dir = apk_dir
        self.records = {}  # rate_date -> record
        self.version = 0  # bumped on every change; the advisory cache keys on it
        self.advisory = None
        if data_path:
            with open(data_path) as f:
                for rec in json.load(f):
                    self.records[rec["rate_date"]] = rec

    def sorted_records(self):
        return [self.records[d] for d in sorted(self.records)]

    def push(self, rates):
        stored = 0
        with self.lock:
            for item in rates:
                rec = {dst: item[src] for src, dst in PUSH_KEYS.items() if src in item}
                date = str(rec.get("rate_date", ""))
                if not date:
                    continue
                try:
                    rec["day_of_rate"] = datetime.date.fromisoformat(date).strftime("%a %b %d")
                except ValueError:
                    pass
                self.records[date] = {**self.records.get(date, {}), **rec}
                stored += 1
            if stored:
                self.version += 1
        return stored

    def newest_apk(self):
        if not self.apk_dir or not os.path.isdir(self.apk_dir):
            return None
        found = []
        for name in os.listdir(self.apk_dir):
            m = APK_NAME.match(name)
            if m:
                found.append((tuple(int(p) for p in m.group(1).split(".")), m.group(1), name))
        if not found:
            return None
        _, version, name = max(found)
        return version, name, os.path.join(self.apk_dir, name)

    def narrative(self, force):
        with self.lock:
            if force or self.advisory is None or self.advisory[0] != self.version:
                self.advisory = (self.version, compose_narrative(self.sorted_records()[-30:]))
            return self.advisory[1]


def ratios(rec):
    gsr = rec["gold_spot"] / rec["silver_spot"]
    geser = rec["gold_1oz"] / rec["silver_1oz"]
    return gsr, geser, gsr - geser


def compose_narrative(window):
    window = [r for r in window if r.get("gold_spot") and r.get("silver_spot")
              and r.get("gold_1oz") and r.get("silver_1oz")]
    if not window:
        return "The hub holds no complete rate records, so no ratio reading can be given."
    first, last = ratios(window[0]), ratios(window[-1])
    spreads = [ratios(r)[2] for r in window]
    mean, low, high = statistics.mean(spreads), min(spreads), max(spreads)
    gsr, geser, spread = last
    text = (f"As of {window[-1]['rate_date']} the spot gold/silver ratio stands at {gsr:.2f} and the "
            f"UPMA GeSeR at {geser:.2f}, a spread of {spread:.2f} points. Over the last {len(window)} "
            f"records the spot ratio moved {gsr - first[0]:+.2f}, the GeSeR {geser - first[1]:+.2f} and "
            f"the spread {spread - first[2]:+.2f}; the spread averaged {mean:.2f} "
            f"(range {low:.2f} to {high:.2f}). ")
    if spread >= high:
        text += "The spread is at the widest of the window: member silver dollars carry an unusually high premium next to the gold ounce, which favours swapping silver dollars into gold over the reverse."
    elif spread <= low:
        text += "The spread is at the narrowest of the window: member rates track spot more closely than at any time in it, the least costly point for a gold-to-silver rotation."
    elif spread > mean:
        text += f"The spread sits {spread - mean:.2f} points above its mean, so a gold-to-silver rotation at member rates gives up more than usual; waiting for it to narrow is favoured."
    else:
        text += f"The spread sits {mean - spread:.2f} points below its mean, so member rates are closer to spot than usual and a rotation costs less than typical."
    if gsr - first[0] > 1:
        text += " Gold has gained on silver over the window."
    elif gsr - first[0] < -1:
        text += " Silver has gained on gold over the window."
    return text


class Handler(BaseHTTPRequestHandler):
    hub = None

    def log_message(self, fmt, *args):
        pass  # quiet: tests read stdout for the ready line only

    def send_json(self, obj, code=200):
        body = json.dumps(obj).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def read_json(self):
        length = int(self.headers.get("Content-Length") or 0)
        return json.loads(self.rfile.read(length) or b"{}")

    def do_GET(self):
        url, hub = urlparse(self.path), self.hub
        with hub.lock:
            records = hub.sorted_records()
        apk = hub.newest_apk()
        if url.path == "/api/status":
            self.send_json({"status": "ONLINE",
                            "serverTime": datetime.datetime.now().astimezone().isoformat(timespec="seconds"),
                            "database": {"latestDate": records[-1]["rate_date"] if records else "",
                                         "totalRecords": len(records)},
                            "latestVegaApk": apk[1] if apk else ""})
        elif url.path == "/api/soundmoney":
            try:
                limit = int(parse_qs(url.query).get("limit", ["90"])[0])
            except ValueError:
                limit = 90
            self.send_json({"latest": records[-1] if records else None,
                            "history": records[-limit:] if limit > 0 else [],
                            "totalRecords": len(records)})
        elif url.path == "/rates/latest.json" and records:
            self.send_json(records[-1])
        elif url.path == "/api/updates":
            if not apk:
                self.send_json({})
                return
            st = os.stat(apk[2])
            self.send_json({"vega": {
                "latestVersion": apk[0], "filename": apk[1], "downloadPath": "/download/vega",
                "fileSizeBytes": st.st_size,
                "lastModified": datetime.datetime.fromtimestamp(st.st_mtime).astimezone().isoformat(timespec="seconds")}})
        elif url.path == "/download/vega" and apk:
            with open(apk[2], "rb") as f:
                data = f.read()
            self.send_response(200)
            self.send_header("Content-Type", "application/vnd.android.package-archive")
            self.send_header("Content-Length", str(len(data)))
            self.end_headers()
            self.wfile.write(data)
        else:
            self.send_json({"status": "NOT_FOUND", "path": url.path}, 404)

    def do_POST(self):
        path = urlparse(self.path).path
        if path not in ("/api/push", "/api/soundmoney/advisory"):
            self.send_json({"status": "NOT_FOUND", "path": path}, 404)
            return
        try:
            body = self.read_json()
        except ValueError:
            self.send_json({"status": "ERROR", "error": "invalid JSON"}, 400)
            return
        if path == "/api/push":
            self.send_json({"status": "OK", "stored": self.hub.push(body.get("upmaRates") or [])})
        else:
            self.send_json({"status": "SUCCESS",
                            "timestamp": datetime.datetime.now().strftime("%Y-%m-%d %H:%M:%S"),
                            "aiGenerated": True,
                            "aiNarrative": self.hub.narrative(bool(body.get("forceRefresh")))})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    ap = argparse.ArgumentParser(description="Stand-in for the SBX LAN hub")
    ap.add_argument("--port", type=int, default=8443)
    ap.add_argument("--data", default=os.path.join(here, "hub_records.json"))
    ap.add_argument("--apk-dir", default=None)
    args = ap.parse_args()
    Handler.hub = Hub(args.data, args.apk_dir)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(f"hub stub listening on 127.0.0.1:{server.server_address[1]}", flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
