// Stand-in for the app's backend, which can't be had: the state and the logic of the replacement
// server (accounts, family members, drug boxes, records, feedback, password-reset requests) over
// the drug data in stubs/resources/server/drugs.json. ChemistServer calls one method per path.
package com.quarotra.chemist.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quarotra.chemist.util.AESUtil;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChemistState {

	/** A refusal: the answer gets flag 0 and this remark. */
	public static class Refusal extends RuntimeException {
		Refusal(String remark) {
			super(remark);
		}
	}

	public static class Account {
		public String name;
		/** null until one is set: such an account cannot log in. */
		public String password;
		public final List<Person> persons = new ArrayList<>();
	}

	/** A family member, with the conditions the app posts in sq_m / sq_m_val. */
	public static class Person {
		public String id, name, birthday, liver, kidney, gender, physiology;
		public List<String> diseases = new ArrayList<>(), allergies = new ArrayList<>();
		String[] ids = new String[7];
		public boolean primary;
		/** The drug box: trade product id to count, in the order the drugs came in. */
		public final Map<Integer, Integer> box = new LinkedHashMap<>();
		final Map<Integer, String> hints = new HashMap<>();
		public final List<Record> records = new ArrayList<>();

		/** The names of the conditions that can rule a drug out. */
		Set<String> conditions() {
			Set<String> set = new LinkedHashSet<>(Arrays.asList(liver, kidney, gender, physiology));
			set.addAll(diseases);
			set.addAll(allergies);
			set.remove("正常");
			set.remove("");
			set.remove(null);
			return set;
		}

		/** Whole years since the birthday, -1 when it is unknown. */
		int age() {
			try {
				return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/** A saved check, with the keys of the app's RelateDrugInfoBean. */
	public static class Record {
		public String personName, tradeDateStr, disease, report, comment;
		public List<String> tradeNames;
	}

	static class Data {
		List<String[]> presets, forms;
		List<Drug> drugs;
	}

	static class Drug {
		int drugId, minAge;
		String drugName, type, usage, form, ingredient, dose, untowardEffect, store;
		List<String> indications = new ArrayList<>(), avoid = new ArrayList<>();
		Map<String, String> clashes = new HashMap<>();
		List<Product> products;
	}

	static class Product {
		int drugId;
		String tradeName, packages, price, mader, drugImgPath, specification;
		transient Drug drug;
	}

	private final Data data;
	private final Map<Integer, Drug> drugs = new LinkedHashMap<>();
	private final Map<Integer, Product> products = new HashMap<>();
	private final Map<String, Account> accounts = new LinkedHashMap<>();
	/** Feedback as {account, text}. */
	public final List<String[]> feedback = new ArrayList<>();
	/** The addresses a password reset was asked for. */
	public final List<String> resets = new ArrayList<>();
	private int nextAccount = 100001, nextPerson = 1;

	ChemistState() {
		data = new Gson().fromJson(read("/server/drugs.json"), Data.class);
		for (Drug d : data.drugs) {
			drugs.put(d.drugId, d);
			for (Product p : d.products) {
				p.drug = d;
				products.put(p.drugId, p);
			}
		}
	}

	static Reader read(String resource) {
		return new InputStreamReader(ChemistState.class.getResourceAsStream(resource), StandardCharsets.UTF_8);
	}

	/** Adds the accounts of stubs/resources/server/seed.json. */
	synchronized void seed() {
		JsonObject seed = JsonParser.parseReader(read("/server/seed.json")).getAsJsonObject();
		for (JsonElement e : seed.getAsJsonArray("accounts")) {
			JsonObject a = e.getAsJsonObject();
			Account account = newAccount(a.get("account").getAsString());
			account.password = a.get("password").getAsString();
			for (JsonElement m : a.getAsJsonArray("members")) {
				addPerson(account, m.getAsJsonObject());
			}
		}
	}

	public synchronized Account account(String name) {
		return accounts.get(name);
	}

	public synchronized Person person(String id) {
		for (Account a : accounts.values()) {
			for (Person p : a.persons) {
				if (p.id.equals(id)) {
					return p;
				}
			}
		}
		return null;
	}

	// ---- accounts ----

	synchronized JsonElement login(String name, String password) {
		Account a = knownAccount(name);
		if (a.password == null) {
			throw new Refusal("该账号尚未设置密码，请先在个人信息中设置密码");
		}
		if (!a.password.equals(password)) {
			throw new Refusal("密码错误");
		}
		return loginInfo(a);
	}

	synchronized JsonElement findPassword(String mailbox) {
		if (mailbox == null || !accounts.containsKey(mailbox)) {
			throw new Refusal("该邮箱尚未注册");
		}
		resets.add(mailbox);
		return array(object("mailbox", mailbox));
	}

	/** Creates an account without a password and its primary member. */
	synchronized JsonElement register(JsonObject c) {
		Account a = newAccount(String.valueOf(nextAccount++));
		addPerson(a, c);
		return loginInfo(a);
	}

	synchronized JsonElement changePassword(JsonObject c) {
		Account a = knownAccount(text(c, "account"));
		String old = text(c, "oldPassword"), next = text(c, "newPassword");
		if (!old.equals(a.password == null ? "" : a.password)) {
			throw new Refusal("原密码错误");
		}
		if (next.length() < 6 || next.length() > 16) {
			throw new Refusal("密码长度应为6到16位");
		}
		a.password = next;
		return array(object("account", a.name));
	}

	// ---- family members ----

	synchronized JsonElement members(JsonObject c) {
		JsonArray list = new JsonArray();
		for (Person p : knownAccount(text(c, "account")).persons) {
			list.add(personBean(p));
		}
		return list;
	}

	/** With personId changes that member, without it adds one. */
	synchronized JsonElement saveMember(JsonObject c) {
		Account a = knownAccount(text(c, "account"));
		String name = text(c, "personName");
		if (name.isEmpty()) {
			throw new Refusal("姓名不能为空");
		}
		Person p = null;
		for (Person q : a.persons) {
			if (q.id.equals(text(c, "personId"))) {
				p = q;
			} else if (q.name.equals(name)) {
				throw new Refusal("用药人姓名已存在");
			}
		}
		if (p == null && c.has("personId")) {
			throw new Refusal("用药人不存在");
		}
		if (p == null && a.persons.size() >= 10) {
			throw new Refusal("最多只能添加10个用药人");
		}
		if (p == null) {
			p = addPerson(a, c);
		} else {
			fill(p, c);
		}
		return array(object("personId", p.id));
	}

	synchronized JsonElement deleteMember(JsonObject c) {
		Account a = knownAccount(text(c, "account"));
		Person p = member(a, text(c, "personId"));
		if (p.primary) {
			throw new Refusal("主用药人不能删除");
		}
		a.persons.remove(p);
		return array(object("personId", p.id));
	}

	synchronized JsonElement records(JsonObject c) {
		List<Record> all = new ArrayList<>();
		for (Person p : knownAccount(text(c, "account")).persons) {
			all.addAll(p.records);
		}
		// newest first
		all.sort(Comparator.comparing(r -> r.tradeDateStr));
		Collections.reverse(all);
		return new Gson().toJsonTree(all);
	}

	// ---- preset data and drugs ----

	JsonElement presets() {
		JsonArray list = new JsonArray();
		for (String[] p : data.presets) {
			list.add(object("id", p[0], "keyid", p[0], "name", AESUtil.executeEncrypt(p[1]), "scope", p[2], "typeOrder", p[3],
					"visit_freq", p[4]));
		}
		return list;
	}

	JsonElement forms() {
		JsonArray list = new JsonArray();
		for (String[] f : data.forms) {
			list.add(object("id", f[0], "name", AESUtil.executeEncrypt(f[1]), "type", f[2]));
		}
		return list;
	}

	/**
	 * The drugs for the chosen symptoms (sq_m[0]) that suit the member whose conditions the request
	 * carries, narrowed by screen_val (1: type, 3: usage id), a group per symptom.
	 */
	JsonElement search(JsonObject c) {
		Person member = new Person();
		fill(member, c);
		List<String> symptoms = split(at(c, "sq_m", 0));
		JsonArray screen = arrayOf(c.get("screen_val"));
		String type = screen.size() > 1 ? screen.get(1).getAsString() : "-1";
		String usage = screen.size() > 3 ? name(data.forms, screen.get(3).getAsString()) : null;
		JsonArray groups = new JsonArray();
		for (String symptom : symptoms) {
			List<Drug> found = new ArrayList<>();
			for (Drug d : drugs.values()) {
				if (d.indications.contains(symptom) && unfit(member, d).isEmpty()
						&& ("-1".equals(type) || d.type.equals(type)) && (usage == null || d.usage.equals(usage))) {
					found.add(d);
				}
			}
			// the drugs for more of the chosen symptoms first
			found.sort((x, y) -> matches(y, symptoms) - matches(x, symptoms));
			JsonArray list = new JsonArray();
			for (Drug d : found) {
				list.add(object("drugId", String.valueOf(d.drugId), "type", d.type, "usageId", d.usage, "drugName", d.drugName,
						"indication", String.join("、", d.indications).replace(symptom, "<font color='red'>" + symptom + "</font>")));
			}
			if (list.size() > 0) {
				JsonObject g = object("groupKey", symptom, "querysize", String.valueOf(list.size()));
				g.add("querylist", list);
				groups.add(g);
			}
		}
		if (groups.size() == 0) {
			return new JsonArray();
		}
		JsonObject result = object("hintWords", String.join(",", symptoms), "hint4shows", String.join("、", symptoms));
		result.add("groupLists", groups);
		return array(result);
	}

	/** Whether a trade product's picture has that name. */
	boolean hasImage(String name) {
		for (Product p : products.values()) {
			if (!name.isEmpty() && name.equals(p.drugImgPath)) {
				return true;
			}
		}
		return false;
	}

	/** The trade products of a generic drug. */
	JsonElement products(String drugId) {
		Drug d = drugs.get(number(drugId));
		if (d == null) {
			throw new Refusal("未找到该药品");
		}
		JsonArray list = new JsonArray();
		for (Product p : d.products) {
			JsonObject o = new Gson().toJsonTree(p).getAsJsonObject();
			o.remove("specification");
			o.addProperty("drugForm", d.form);
			list.add(o);
		}
		return list;
	}

	/** The details of a trade product. */
	JsonElement detail(String drugId) {
		Product p = product(number(drugId));
		Drug d = p.drug;
		JsonObject o = object("drugId", String.valueOf(p.drugId), "drugName", p.tradeName, "imgPath", p.drugImgPath,
				"dosageForm", d.form, "specification", p.specification, "pack", p.packages, "ingredient", d.ingredient,
				"indication", "用于" + String.join("、", d.indications) + "等症状。", "usage", d.dose,
				"untowardEffect", d.untowardEffect, "store", d.store, "enterprise", p.mader);
		o.addProperty("price", Double.parseDouble(p.price));
		List<String> taboo = new ArrayList<>();
		for (String a : d.avoid) {
			taboo.add(refusal(a));
		}
		if (d.minAge > 0) {
			taboo.add(d.minAge + "岁以下儿童禁用");
		}
		o.addProperty("contraindication", taboo.isEmpty() ? "尚不明确。" : String.join("；", taboo) + "。");
		List<String> clashes = new ArrayList<>();
		for (Drug other : drugs.values()) {
			String why = clash(d, other);
			if (other != d && why != null) {
				clashes.add("与" + other.drugName + "合用：" + why + "。");
			}
		}
		if (!clashes.isEmpty()) {
			o.addProperty("interaction", String.join("<br/>", clashes));
		}
		return array(o);
	}

	// ---- drug boxes ----

	synchronized JsonElement drugNum(String mailbox) {
		int all = 0;
		for (Person p : knownAccount(mailbox).persons) {
			all += count(p);
		}
		return array(object("allNum", String.valueOf(all)));
	}

	/** One DrugboxBean per member with drugs. */
	synchronized JsonElement boxes(JsonObject c) {
		JsonArray list = new JsonArray();
		for (Person p : knownAccount(text(c, "account")).persons) {
			if (p.box.isEmpty()) {
				continue;
			}
			JsonObject o = object("personId", p.id, "personName", p.name, "allNum", String.valueOf(count(p)));
			double fee = 0;
			JsonArray ids = new JsonArray(), warnings = new JsonArray(), drugList = new JsonArray();
			for (Map.Entry<Integer, Integer> e : p.box.entrySet()) {
				Product t = products.get(e.getKey());
				fee += Double.parseDouble(t.price) * e.getValue();
				JsonObject w = warning(p, t, p.box.keySet());
				if (w != null) {
					ids.add(t.drugId);
					warnings.add(w);
				}
				JsonObject item = object("tradeName", t.tradeName, "price", t.price, "num", String.valueOf(e.getValue()),
						"drugImgPath", t.drugImgPath);
				item.addProperty("drugId", t.drugId);
				drugList.add(item);
			}
			o.addProperty("totalFee", String.format("%.2f", fee));
			o.add("idList", ids);
			o.add("objectList", warnings);
			o.add("cartDetailUps", drugList);
			list.add(o);
		}
		return list;
	}

	/** drugssave/1/: adds the drugs to the member's box (without personId: the primary member's). */
	synchronized JsonElement addToBox(JsonObject c) {
		Person p = boxOwner(c);
		for (JsonElement e : arrayOf(c.get("cartDeOns"))) {
			JsonObject item = e.getAsJsonObject();
			Product t = product(number(text(item, "drugId")));
			put(p, t, p.box.getOrDefault(t.drugId, 0) + amount(item));
			if (!text(item, "hintWords").isEmpty()) {
				p.hints.put(t.drugId, text(item, "hintWords"));
			}
		}
		return boxCount(p);
	}

	/** drugssave/2/: sets the counts of drugs in the member's box. */
	synchronized JsonElement setCounts(JsonObject c) {
		Person p = boxOwner(c);
		for (JsonElement e : arrayOf(c.get("cartDeOns"))) {
			JsonObject item = e.getAsJsonObject();
			Product t = product(number(text(item, "drugId")));
			if (!p.box.containsKey(t.drugId)) {
				throw new Refusal("药箱中没有该药品");
			}
			put(p, t, amount(item));
		}
		return boxCount(p);
	}

	/** drugssave/3/: what speaks against putting the drugs into the member's box; [] when nothing. */
	synchronized JsonElement check(JsonObject c) {
		Person p = boxOwner(c);
		JsonArray list = new JsonArray();
		for (JsonElement e : arrayOf(c.get("cartDeOns"))) {
			JsonObject w = warning(p, product(number(text(e.getAsJsonObject(), "drugId"))), p.box.keySet());
			if (w != null) {
				list.add(w);
			}
		}
		return list;
	}

	synchronized JsonElement removeFromBox(JsonObject c) {
		Person p = member(knownAccount(text(c, "mailbox")), text(c, "personId"));
		for (JsonElement e : arrayOf(c.get("drugId"))) {
			if (p.box.remove(number(e.getAsString())) == null) {
				throw new Refusal("药箱中没有该药品");
			}
		}
		return boxCount(p);
	}

	/** Stores a record of the member's box and the reports the app sends (objectList). */
	synchronized JsonElement saveRecord(JsonObject c) {
		Person p = boxOwner(c);
		if (p.box.isEmpty()) {
			throw new Refusal("药箱中没有药品");
		}
		Record r = new Record();
		r.personName = p.name;
		r.tradeDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		r.tradeNames = new ArrayList<>();
		Set<String> hints = new LinkedHashSet<>();
		for (int id : p.box.keySet()) {
			r.tradeNames.add(products.get(id).tradeName);
			hints.addAll(split(p.hints.getOrDefault(id, "")));
		}
		r.disease = String.join(",", hints);
		r.report = text(c, "objectList");
		r.comment = "";
		p.records.add(r);
		return new Gson().toJsonTree(List.of(r));
	}

	synchronized JsonElement addFeedback(JsonObject c) {
		String text = text(c, "feedback").trim();
		if (text.isEmpty()) {
			throw new Refusal("反馈内容不能为空");
		}
		feedback.add(new String[] { text(c, "account"), text });
		return array(object("count", String.valueOf(feedback.size())));
	}

	// ---- checks ----

	/** Why drug d does not suit the member; empty when it does. */
	static List<String> unfit(Person p, Drug d) {
		List<String> reasons = new ArrayList<>();
		Set<String> conditions = p.conditions();
		for (String a : d.avoid) {
			if (conditions.contains(a)) {
				reasons.add(refusal(a));
			}
		}
		int age = p.age();
		if (age >= 0 && age < d.minAge) {
			reasons.add(d.minAge + "岁以下儿童禁用");
		}
		return reasons;
	}

	static String refusal(String condition) {
		return condition + (condition.endsWith("期") ? "妇女禁用" : "者禁用");
	}

	/** Why two generic drugs should not be taken together, or null. */
	static String clash(Drug a, Drug b) {
		if (a == b) {
			return "成分相同，避免重复用药";
		}
		String why = a.clashes.get(String.valueOf(b.drugId));
		return why != null ? why : b.clashes.get(String.valueOf(a.drugId));
	}

	/** The warning for product t in p's box beside the products others, or null when there is none. */
	JsonObject warning(Person p, Product t, Collection<Integer> others) {
		List<String> lines = new ArrayList<>(unfit(p, t.drug));
		List<String> ids = new ArrayList<>(List.of(String.valueOf(t.drugId)));
		for (int id : others) {
			Product q = products.get(id);
			String why = q == t ? null : clash(t.drug, q.drug);
			if (why != null) {
				lines.add("与药箱中的" + q.tradeName + "合用：" + why);
				ids.add(String.valueOf(id));
			}
		}
		if (lines.isEmpty()) {
			return null;
		}
		return object("affectId", String.valueOf(t.drugId), "affectSellIds", String.join(",", ids),
				"resultReport", "<font color='red'>" + t.tradeName + "</font>（" + p.name + "）：" + String.join("；", lines) + "。");
	}

	// ---- helpers ----

	private Account newAccount(String name) {
		Account a = new Account();
		a.name = name;
		accounts.put(name, a);
		return a;
	}

	private Person addPerson(Account a, JsonObject c) {
		Person p = new Person();
		p.id = String.valueOf(nextPerson++);
		p.primary = a.persons.isEmpty();
		fill(p, c);
		a.persons.add(p);
		return p;
	}

	/** Reads a member as the app posts it: sq_m / sq_m_val = birthday, liver, kidney, diseases, allergies, sex, physiology. */
	private static void fill(Person p, JsonObject c) {
		p.name = text(c, "personName");
		p.birthday = text(c, "birthday");
		p.liver = at(c, "sq_m", 1);
		p.kidney = at(c, "sq_m", 2);
		p.diseases = split(at(c, "sq_m", 3));
		p.allergies = split(at(c, "sq_m", 4));
		p.gender = at(c, "sq_m", 5);
		p.physiology = at(c, "sq_m", 6);
		for (int i = 0; i < p.ids.length; i++) {
			p.ids[i] = at(c, "sq_m_val", i);
		}
	}

	/** A member with the keys of the app's UserNewBean. */
	private JsonObject personBean(Person p) {
		int age = p.age();
		// the age bands of R.array.object_used_arrays
		String stage = age < 0 ? "" : age <= 1 ? "婴儿" : age <= 12 ? "儿童" : age <= 65 ? "成人" : "老年人";
		return object("personId", p.id, "personName", p.name, "birthday", p.birthday, "isPrimary", String.valueOf(p.primary),
				"lifeProcName", stage, "lifeProcId", id(stage), "liverStatusName", p.liver, "liverStatusId", p.ids[1],
				"renalStatusName", p.kidney, "renalStatusId", p.ids[2], "cureHistory", String.join(",", p.diseases),
				"diseaseHisId", p.ids[3], "irritablilities", String.join(",", p.allergies), "irriId", p.ids[4],
				"genderName", p.gender, "genderId", p.ids[5], "womanStageName", p.physiology, "womanStageId", p.ids[6]);
	}

	private JsonElement loginInfo(Account a) {
		return array(object("account", a.name, "personId", a.persons.isEmpty() ? "" : a.persons.get(0).id));
	}

	private Account knownAccount(String name) {
		Account a = name == null ? null : accounts.get(name);
		if (a == null) {
			throw new Refusal("账号不存在");
		}
		return a;
	}

	private static Person member(Account a, String personId) {
		for (Person p : a.persons) {
			if (p.id.equals(personId)) {
				return p;
			}
		}
		throw new Refusal("用药人不存在");
	}

	/** The member named by personId, else the account's primary member. */
	private Person boxOwner(JsonObject c) {
		Account a = knownAccount(text(c, "account"));
		String personId = text(c, "personId");
		if (personId.isEmpty()) {
			if (a.persons.isEmpty()) {
				throw new Refusal("用药人不存在");
			}
			return a.persons.get(0);
		}
		return member(a, personId);
	}

	private Product product(int id) {
		Product p = products.get(id);
		if (p == null) {
			throw new Refusal("未找到该药品");
		}
		return p;
	}

	private static int amount(JsonObject item) {
		int num = number(text(item, "num"));
		if (num < 1) {
			throw new Refusal("药品数量有误");
		}
		return num;
	}

	private static void put(Person p, Product t, int num) {
		if (num > 999) {
			throw new Refusal("单个药品数量不能超过999");
		}
		p.box.put(t.drugId, num);
	}

	private static int count(Person p) {
		int all = 0;
		for (int n : p.box.values()) {
			all += n;
		}
		return all;
	}

	private JsonElement boxCount(Person p) {
		return array(object("personId", p.id, "allNum", String.valueOf(count(p))));
	}

	private static int matches(Drug d, List<String> symptoms) {
		int n = 0;
		for (String s : symptoms) {
			n += d.indications.contains(s) ? 1 : 0;
		}
		return n;
	}

	private String id(String name) {
		for (String[] p : data.presets) {
			if (p[1].equals(name)) {
				return p[0];
			}
		}
		return "";
	}

	private static String name(List<String[]> rows, String id) {
		for (String[] r : rows) {
			if (r[0].equals(id)) {
				return r[1];
			}
		}
		return null;
	}

	private static int number(String text) {
		try {
			return (int) Double.parseDouble(text);
		} catch (Exception e) {
			throw new Refusal("参数有误：" + text);
		}
	}

	/** A string member, "" when it is missing or null. */
	static String text(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	/** Item i of the array member key (an array, or text holding one), "" when missing. */
	private static String at(JsonObject o, String key, int i) {
		JsonArray a = arrayOf(o.get(key));
		return i < a.size() && !a.get(i).isJsonNull() ? a.get(i).getAsString() : "";
	}

	private static JsonArray arrayOf(JsonElement e) {
		if (e == null || e.isJsonNull()) {
			return new JsonArray();
		}
		return e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
	}

	private static List<String> split(String csv) {
		List<String> list = new ArrayList<>();
		for (String s : csv.split(",")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	/** An object of the given keys and string values. */
	private static JsonObject object(String... keysAndValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	private static JsonArray array(JsonElement e) {
		JsonArray a = new JsonArray();
		a.add(e);
		return a;
	}
}
