# Stand-in for the school's marks server: MARKS_FILE for the right user and pass, else 403.
# Usage: python3 stubs/marks_server.py PORT USER PASSWORD MARKS_FILE
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse

port, user, password, marks = sys.argv[1:5]


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        query = parse_qs(urlparse(self.path).query)
        if query.get('user') != [user] or query.get('pass') != [password]:
            return self.send_error(403)
        self.send_response(200)
        self.end_headers()
        self.wfile.write(open(marks, 'rb').read())


HTTPServer(('127.0.0.1', int(port)), Handler).serve_forever()
