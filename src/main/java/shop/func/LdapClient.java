package shop.func;

import app.AppLogger;

import java.util.Properties;
import java.util.logging.Level;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import tobject.TObject;
import tobject.TResult;

public class LdapClient {
	private DirContext context = null;
	private boolean connected = false;
	private String baseName;
	private String accountName;
	private String password;
	private TResult lastResult;
	public String foundValue = "";
	public String displayName = "";
	private static final String[] lookupStrings;

	// Decodes the obfuscated string table
	static {
		String[] decoded = new String[55];
		int count = 0;
		String packed = "";
		int packedLength = ""
				.length();
		char chunkLength = '\u0004';
		int offset = -1;
		outer: while (true) {
			int seed = 14;
			offset++;
			String chunk = packed.substring(offset, offset + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				int unusedStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int pos = 0;
				int remaining = charCount;
				char[] buffer = chars;
				int key = seed;
				int state;
				if (charCount <= 1) {
					state = 0;
				} else {
					state = 1;
				}
				while (true) {
					if (state != 0) {
						int limit = remaining;
						char[] unusedBuffer = buffer;
						int unusedKey = key;
						remaining = limit;
						if (limit <= pos) {
							String value = new String(buffer).intern();
							int unusedRemaining = remaining;
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										break;
									}
									lookupStrings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += chunkLength) < packedLength) {
										chunkLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = ""
											.length();
									chunkLength = '%';
									offset = -1;
									break;
							}
							seed = 72;
							offset++;
							chunk = packed.substring(offset, offset + chunkLength);
							stage = 0;
							break;
						}
						state = 0;
						continue;
					}
					int xorKey = key;
					char[] target = buffer;
					int index = pos;
					while (true) {
						char[] out = target;
						int outIndex = index;
						int outKey = xorKey;
						char current = target[index];
						int mask;
						switch (pos % 7) {
							case 0:
								mask = 92;
								break;
							case 1:
								mask = 60;
								break;
							case 2:
								mask = 71;
								break;
							case 3:
								mask = 99;
								break;
							case 4:
								mask = 77;
								break;
							case 5:
								mask = 109;
								break;
							default:
								mask = 61;
								break;
						}
						out[outIndex] = (char) (current ^ (outKey ^ mask));
						pos++;
						if (key != 0) {
							state = 1;
							break;
						}
						xorKey = key;
						target = buffer;
						index = key;
					}
				}
			}
		}
	}

	public LdapClient(String userName, String pwd) {
		if (userName.isBlank() || pwd.isBlank())
			return;

		accountName = userName;
		password = pwd;

		if (!connect(buildPrimaryProperties()))
			connect(buildSecondaryProperties());
	}

	private Properties buildPrimaryProperties() {
		AppLogger.LOGGER_MAIN.write(Level.INFO, lookupStrings[45]);
		Properties props = new Properties();
		baseName = accountName.split("")[1];

		props.put(lookupStrings[36], lookupStrings[37]);
		props.put(lookupStrings[43],
				lookupStrings[13] + baseName);
		props.put(lookupStrings[40],
				accountName.split("")[0] + "" + baseName);
		props.put(lookupStrings[51], password);
		props.put(lookupStrings[8],
				lookupStrings[46]);

		return props;
	}

	private Properties buildSecondaryProperties() {
		AppLogger.LOGGER_MAIN.write(Level.INFO, lookupStrings[4]);
		Properties props = new Properties();
		baseName = accountName.split("")[1];

		props.put(lookupStrings[17], lookupStrings[1]);
		props.put(lookupStrings[35],
				lookupStrings[25] + baseName);
		props.put(lookupStrings[49],
				accountName.split("")[0] + "" + baseName);
		props.put(lookupStrings[44], password);
		props.put(lookupStrings[50],
				lookupStrings[6]);
		props.put(lookupStrings[2],
				lookupStrings[22]);

		return props;
	}

	private boolean connect(Properties props) {
		try {
			context = new InitialDirContext(props);
			connected = true;
		} catch (NamingException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING,
					lookupStrings[24] + e.getMessage());
			connected = false;
		}

		return connected;
	}

	public boolean verifyMembership(String groupDn, TResult result) {
		if (!connected)
			return false;

		lastResult = result.clone();
		return searchMembership(groupDn);
	}

	private boolean searchMembership(String msg) {
		boolean multiPass = MyShop.multiPass();
		try {
			if (!msg.contains("")) {
				return false;

			} else {
				SearchControls ctrls = new SearchControls();

				ctrls.setReturningAttributes(new String[]{
						lookupStrings[28],
						lookupStrings[9]
				});

				ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);
				String mail = msg.split("")[0];
				String msg2 =
						lookupStrings[32] + "{0}"
								+ lookupStrings[39];

				NamingEnumeration<SearchResult> results = context.search(buildBaseDn(msg.split("")[1]), msg2, new Object[]{mail}, ctrls);

				while (results.hasMore()) {
					SearchResult sr = results.next();
					Attributes attrs = sr.getAttributes();
					displayName = getAttributeValue(attrs, lookupStrings[48]);

					NamingEnumeration<?> groups = attrs.get(lookupStrings[21]).getAll();

					while (groups.hasMore()) {
						String[] groupName = String.valueOf(groups.next()).split("");
						for (String aGroupName : groupName) {
							String[] groupDN = aGroupName.split("");

							if (lastResult.contains(lookupStrings[15], groupDN[1])) {
								foundValue = groupDN[1];
								return true;
							}

							if (!multiPass)
								break;
						}

						if (!multiPass)
							break;
					}
					if (!multiPass)
						break;
				}
				return false;
			}
		} catch (Exception e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING,
					lookupStrings[23] + e.getMessage());
		}
		return false;
	}

	private static boolean hasGroupName(TObject result) {
		return result.hasKey(lookupStrings[11]);
	}

	private String buildBaseDn(String domain) {
		boolean singlePass = MyShop.singlePass();
		StringBuilder baseDn = new StringBuilder();

		for (String part : domain.split(lookupStrings[19])) {
			baseDn.append(lookupStrings[38]).append(part).append("");
			if (singlePass)
				break;
		}

		return baseDn.substring(0, baseDn.length() - 1);
	}

	public TResult findByName(String name) {
		boolean multiPass = MyShop.multiPass();
		try {
			SearchControls ctrls = new SearchControls();

			ctrls.setReturningAttributes(new String[]{
					lookupStrings[27],
					lookupStrings[10]
			});

			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			String filter = lookupStrings[5] + "{0}" +
					lookupStrings[34];
			NamingEnumeration<SearchResult> results = context.search(buildBaseDn(baseName), filter, new Object[]{name}, ctrls);
			TResult tmpResult = new TResult();
			while (results.hasMore()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				tmpResult.add(new TObject()
						.put(lookupStrings[42], getAttributeValue(attrs, lookupStrings[52]))
						.put(lookupStrings[54], getAttributeValue(attrs, lookupStrings[0])));
				if (!multiPass)
					return tmpResult;
			}

			return tmpResult;

		} catch (NamingException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING,
					lookupStrings[16] + e.getMessage());
			return TResult.EMPTY;
		}
	}

	public TResult findByDepartment(String dept) {
		boolean singlePass = MyShop.singlePass();
		try {
			SearchControls ctrls = new SearchControls();

			ctrls.setReturningAttributes(new String[]{
					lookupStrings[20],
					lookupStrings[48]
			});

			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			String filter =
					(lookupStrings[53] + "{0}" + lookupStrings[3]);

			NamingEnumeration<SearchResult> results = context.search(buildBaseDn(baseName), filter, new Object[]{dept}, ctrls);
			TResult tmpResult = new TResult();
			while (results.hasMore()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				tmpResult.add(new TObject()
						.put(lookupStrings[30], getAttributeValue(attrs, lookupStrings[48]))
						.put(lookupStrings[0], getAttributeValue(attrs, lookupStrings[20])));
				if (singlePass)
					return tmpResult;
			}

			return tmpResult;

		} catch (NamingException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING, lookupStrings[12] + e.getMessage());
			return TResult.EMPTY;
		}
	}

	public TResult listMembers(String mailAdress) {
		boolean singlePass = MyShop.singlePass();
		try {
			SearchControls ctrls = new SearchControls();

			ctrls.setReturningAttributes(new String[]{
					lookupStrings[7]
			});

			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			String filter = lookupStrings[26] + "{0}"
					+ lookupStrings[14];

			NamingEnumeration<SearchResult> results = context.search(buildBaseDn(baseName), filter, new Object[]{mailAdress}, ctrls);
			TResult tmpResult = new TResult();
			while (results.hasMore()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();

				Attribute members = attrs.get(lookupStrings[18]);
				if (members != null) {
					NamingEnumeration<?> memberList = members.getAll();
					while (memberList.hasMore()) {
						tmpResult.add(getMemberDetails(String.valueOf(memberList.next())));
						if (singlePass)
							break;
					}
				}

				if (singlePass)
					break;
			}

			return tmpResult;
		} catch (NamingException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING,
					lookupStrings[31] + e.getMessage());
			return TResult.EMPTY;
		}
	}

	private String getAttributeValue(Attributes attrs, String attrID) {
		Attribute attr = attrs.get(attrID);
		if (attr == null)
			return "";

		String attributeValue = String.valueOf(attr);

		String[] parts = attributeValue.split("");
		return parts.length > 1 ? parts[1] : attributeValue;
	}

	private TObject getMemberDetails(String memberDN) {
		boolean singlePass = MyShop.singlePass();
		try {
			SearchControls ctrls = new SearchControls();
			ctrls.setReturningAttributes(new String[]{
					lookupStrings[48],
					lookupStrings[41],
					lookupStrings[47]
			});
			ctrls.setSearchScope(SearchControls.SUBTREE_SCOPE);

			NamingEnumeration<SearchResult> results =
					context.search(memberDN, lookupStrings[33], ctrls);
			TObject tmpResult = new TObject();
			while (results.hasMore()) {
				SearchResult sr = results.next();
				Attributes attrs = sr.getAttributes();
				tmpResult.put(lookupStrings[30],
						getAttributeValue(attrs, lookupStrings[48]));
				tmpResult.put(lookupStrings[0],
						getAttributeValue(attrs, lookupStrings[47]));
				if (singlePass)
					return tmpResult;
			}

			return tmpResult;

		} catch (NamingException e) {
			AppLogger.LOGGER_MAIN.write(Level.WARNING,
					lookupStrings[29] + e.getMessage());
			return TObject.EMPTY;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** The members of the group with the given address (see listMembers). */
	public TResult query(String groupAddress) { return listMembers(groupAddress); }
}
