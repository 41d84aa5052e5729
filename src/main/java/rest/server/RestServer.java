package rest.server;

import app.AppLogger;
import app.AppBootstrap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.logging.Level;

import rest.TRestClient;
import rest.server.objects.TSMCommand;
import rest.server.objects.TSMResult;

import shop.Counter;

import spark.Request;
import spark.Response;
import spark.Spark;

import tobject.TObject;
import tobject.TResult;

import unnamed.ServiceException;
import unnamed.Session2;

public class RestServer extends TRestClient {

	private static int mode;
	static {
		setMode(0);
	}

	// this starts the REST server
	public void start() {
		int currentMode = getMode();
		try {
			AppLogger.LOGGER_MAIN.write(Level.INFO, stringTable[23] + AppBootstrap.environment.getPort());
			Spark.port(AppBootstrap.environment.getPort());
			

			Spark.threadPool(10, 2, 10000);
			// registers API routes and their handlers
			registerRoutes();
		} catch (Exception e1) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING, stringTable[19] + e1.getMessage());
		}

		if (currentMode != 0) {
			Counter.set(Counter.get() + 1);
		}
	}

	private String sendJson(Response res, Object objRef) {
		res.type(stringTable[26]);
		return new Gson().toJson(objRef);
	}

	private <T> T parseBody(Request req, Class<T> clazz) {
		Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
		return gson.fromJson(req.body(), clazz);
	}

	// Registers the API routes and their handlers
	private void registerRoutes() {
		Spark.path(stringTable[18], () -> {
		});
		Spark.post(stringTable[25], this::handleRequest);
		Spark.post(stringTable[9], this::handleCommand);
		Spark.get(stringTable[6], this::handleGet);
	}

	private String handleGet(Request req, Response res) {
		return sendJson(res, stringTable[3]);
	}

	private String buildResultJson(TResult resultRef, String responseRef, String errorRef, String errorInfoRef,
			String errorCodeRef) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JsonObject metaData = new JsonObject();
		metaData.addProperty(stringTable[17], responseRef);
		metaData.addProperty(stringTable[22], errorInfoRef);
		metaData.addProperty(stringTable[0], errorCodeRef);
		metaData.addProperty(stringTable[29], errorRef);
		gson.toJson(metaData);
		JsonArray arrayRef = new JsonArray();
		resultRef.forEach(row -> {
			JsonObject objRef = new JsonObject();
			row.forEach(entry -> {
				String cellRef = entry.getKey();
				String valueRef = entry.getValue().text;
				if (!cellRef.equalsIgnoreCase(stringTable[28])) {
					objRef.addProperty(cellRef, valueRef);
				}
			});
			arrayRef.add(objRef);
		});
		metaData.add(stringTable[39], arrayRef);
		return gson.toJson(metaData);
	}

	// Handles SM requests built from a TSMResult
	private String handleRequest(Request req, Response res) {
		TSMResult dto = parseBody(req, TSMResult.class);

		res.type(stringTable[35]);
		try {
			if (dto.server != null && dto.admin != null && dto.password != null && dto.request != null) {
				TObject serverObj = AppBootstrap.primaryResults.searchObj(stringTable[37], dto.server);
				if (!serverObj.isEmpty()) {
					serverObj.put(stringTable[24], dto.admin);
					serverObj.put(stringTable[15], dto.password);
					AppLogger.LOGGER_REST.write(Level.INFO,
							stringTable[20] + req.ip() + stringTable[5] + dto.request);
					Session2 session = new Session2(serverObj);
					TResult resultRef = session.execute(dto.request);
					String message = session.getMessage();
					res.status(200);
					return buildResultJson(resultRef, dto.request, message, "", "");
				} else {
					res.status(500);
					return buildErrorJson("", dto.server, stringTable[8] + dto.server + stringTable[7], "");

				}	
	
			}
			res.status(500);
			return buildErrorJson("", "", stringTable[1], "");
		}
		// catch ServiceException
		catch (ServiceException e) {
			AppLogger.LOGGER_REST.write(Level.SEVERE,
					stringTable[30] + req.ip() + stringTable[2] + dto.request + stringTable[12]
							+ e.getMessage());
			// return status 500 for error
			res.status(500);
			return buildResultJson(TResult.EMPTY, dto.request, e.getDetail(), e.getMessage(), e.getInfo());
		}

	}

	private String buildErrorJson(String commandRef, String serverRef, String errorRef, String errorInfoRef) {
		Gson gson = new GsonBuilder().setPrettyPrinting().create();
		JsonObject metaData = new JsonObject();
		metaData.addProperty(stringTable[11], commandRef);
		metaData.addProperty(stringTable[34], errorRef);
		metaData.addProperty(stringTable[21], errorInfoRef);
		metaData.addProperty(stringTable[13], serverRef);
		return gson.toJson(metaData);
	}

	// Handles Command requests built from a TSMCommand
	private String handleCommand(Request req, Response res) {
		TSMCommand dto = parseBody(req, TSMCommand.class);
		res.type(stringTable[35]);
		try {
			if (dto.server != null && dto.admin != null && dto.password != null && dto.command != null) {
				TObject serverObj = AppBootstrap.primaryResults.searchObj(stringTable[16], dto.server);
				if (!serverObj.isEmpty()) {

					serverObj.put(stringTable[4], dto.admin);
					serverObj.put(stringTable[38], dto.password);
					AppLogger.LOGGER_REST.write(Level.INFO,
							stringTable[27] + req.ip() + stringTable[2] + dto.command);

					TResult resultRef = new Session2(serverObj).execute(dto.command);
					res.status(200);
					return buildErrorJson(dto.command, serverObj.get(stringTable[16]), resultRef.getMessage(),
							resultRef.getInfo());
				} else {

					res.status(500);
					return buildErrorJson(dto.command, dto.server, stringTable[14] + dto.server + stringTable[10],
							"");

				}
			}
			res.status(500);
			return buildErrorJson("", "", stringTable[31], "");
		} catch (ServiceException e) {
			AppLogger.LOGGER_REST.write(Level.SEVERE,
					stringTable[36] + req.ip() + stringTable[2] + dto.command + stringTable[32]
							+ e.getMessage());
			// return status 500 for error
			res.status(500);

			return buildErrorJson(dto.command, e.getDetail(), e.getMessage(), e.getInfo());
		}
	}

	private static void addRow(JsonArray arrayRef, TObject rowRef) {
		JsonObject obj = new JsonObject();
		rowRef.forEach(entry -> {
			String col = entry.getKey();
			String valueRef = entry.getValue().text;
			if (!col.equalsIgnoreCase(stringTable[33])) {
				obj.addProperty(col, valueRef);
			}
		});
		arrayRef.add(obj);
	}

	public static void setMode(int mode) {
		RestServer.mode = mode;
	}

	public static int getMode() {
		return mode;
	}

	public static int getFailureCode() {
		if (getMode() == 0) {
			return 9;
		}
		return 0;
	}
	private static final String[] stringTable;
	// Decodes the string table from its packed, XOR-masked form
	static {
		String[] table = new String[40];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 21;
		boolean lastPart = false;
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 64;
					break;
				case 2:
					mask = 38;
					break;
				case 3:
					mask = 37;
					break;
				case 4:
					mask = 77;
					break;
				case 5:
					mask = 124;
					break;
				default:
					mask = 97;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			table[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\b';
			position = -1;
			key = 73;
			lastPart = true;
		}
		stringTable = table;
	}
}
