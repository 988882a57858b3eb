package com.zenvatra.game.xiaohulideyitian;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** A small HTTP server on 127.0.0.1 for the tests: serves files by path, from a Range's start on (from 0: chunked, with no length), and 404 for the rest. */
class FileServer {
	final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final HttpServer server;

	FileServer(int port, final Map<String, byte[]> files) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String range = exchange.getRequestHeaders().getFirst("Range");
			requests.add(path + " " + range);
			byte[] file = files.get(path);
			if (file == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
				if (from > 0) exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				exchange.sendResponseHeaders(from == 0 ? 200 : 206, from == 0 ? 0 : file.length - from);
				exchange.getResponseBody().write(file, from, file.length - from);
			}
			exchange.close();
		});
		server.start();
	}

	String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	void stop() {
		server.stop(0);
	}
}
