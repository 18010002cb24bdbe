#!/usr/bin/env python3
"""Stand-in for the app's message server, which can't be had here.

Serves message.json beside this file, the JSON object of strings that the app reads (version,
messagecode, message, update), at http://localhost:8642/message, the app's string update_url.
The file is read on every request: edit it while the server runs.
"""
import http.server
import pathlib

MESSAGE = pathlib.Path(__file__).with_name('message.json')


class Handler(http.server.BaseHTTPRequestHandler):
    def do_GET(self):
        if self.path != '/message':
            self.send_error(404)
            return
        body = MESSAGE.read_bytes()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.ThreadingHTTPServer(('localhost', 8642), Handler).serve_forever()
