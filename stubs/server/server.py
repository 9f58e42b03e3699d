#!/usr/bin/env python3
"""Stand-in for the app's wallpaper server: the endpoints the app's jobs call, from data.json,
and the images under images/. Usage: python3 server.py [port] (default 8000)."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
TOKEN = ["YOUR_API_TOKEN", "YOUR_APP_KEY"]
PAGE_SIZE = 10
with open(os.path.join(HERE, "data.json")) as f:
    DATA = json.load(f)


class Handler(BaseHTTPRequestHandler):
    def image_url(self, name):
        return "http://%s/images/%s" % (self.headers["Host"], name)

    def category(self, c):
        return {"id": c["id"], "title": c["title"], "image": self.image_url(c["image"])}

    def wallpaper(self, w):
        return {"id": w["id"], "title": w["title"], "extension": w["extension"],
                "wallpaper": self.image_url(w["file"])}

    def route(self, parts):
        if parts[:1] != ["api"] or parts[-2:] != TOKEN:
            return None
        p = parts[1:-2]
        walls = DATA["wallpapers"]
        if p == ["category", "all"]:
            return [self.category(c) for c in DATA["categories"]]
        if len(p) == 4 and p[:2] == ["wallpaper", "all"] and p[2] in ("created", "downloads"):
            walls = sorted(walls, key=lambda w: w[p[2]], reverse=True)
            page = int(p[3])
        elif len(p) == 4 and p[:2] == ["wallpaper", "category"]:
            walls = [w for w in walls if w["category"] == int(p[3])]
            page = int(p[2])
        else:
            return None
        return [self.wallpaper(w) for w in walls[page * PAGE_SIZE:(page + 1) * PAGE_SIZE]]

    def do_GET(self):
        parts = [s for s in self.path.split("?")[0].split("/") if s]
        if len(parts) == 2 and parts[0] == "images" and parts[1] in os.listdir(os.path.join(HERE, "images")):
            with open(os.path.join(HERE, "images", parts[1]), "rb") as f:
                self.send(200, "image/png", f.read())
            return
        try:
            result = self.route(parts)
        except ValueError:
            result = None
        if result is None:
            self.send(404, "application/json", b'{"error":"not found"}')
        else:
            self.send(200, "application/json", json.dumps(result).encode())

    def send(self, code, kind, body):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    print("wallpaper server stand-in on http://localhost:%d/api/" % port, flush=True)
    ThreadingHTTPServer(("localhost", port), Handler).serve_forever()
