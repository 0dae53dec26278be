/*
 * Serializable holder for one user's profile, filled field by field through setters. The first
 * group of fields are plain strings. The second group adds ids and levels, per-level progress as
 * doubles, vip and atype as boxed Integers that can be null, and the itype JSON array. itype is
 * transient, so it is dropped whenever the object is serialized. getBg and getPoster both read the
 * same poster field.
 */
package com.alnemex.newstarway.entity;

import java.io.Serializable;
import org.json.JSONArray;

/**
 * 用户。前面的字段与UserSqlite中users3/self3表的列同名（DBmanager按字段名存取）
 */
public class User implements Serializable {

	/**
	 * id and uid, and likewise userIndex and index, are separate fields. Setting one never updates
	 * the other, so callers must read the one they filled.
	 */
	private String id;
	private String userIndex;
	private String name;
	private String header;
	private String sex;
	private String starBody;
	private String height;
	private String weight;
	private String birthyear;
	/**
	 * Spelled birhday, so any mapping by field or accessor name must use that exact spelling.
	 */
	private String birhday;
	private String tjr;
	private String experience;
	private String skills;
	/**
	 * photo1 to photo9 are nine separate fields with setters only. There is no array or count, and
	 * unset slots stay null.
	 */
	private String photo1;
	private String photo2;
	private String photo3;
	private String photo4;
	private String photo5;
	private String photo6;
	private String photo7;
	private String photo8;
	private String photo9;
	/**
	 * fanscount, starvalue and money are strings, so an empty or non-numeric value is stored
	 * without complaint.
	 */
	private String fanscount;
	private String starvalue;
	private String money;
	private String level;
	private String dream;
	private String poster;
	private String mobile;
	private String starName;
	/**
	 * The underscore carries into the setter name setC_qq.
	 */
	private String c_qq;
	private String email;
	private String intimacy;
	/**
	 * loguser and proxy have setters only, so their values can be filled but not read back through
	 * this class.
	 */
	private String loguser;
	private String proxy;
	private String mphoto;
	private String pphoto;
	/**
	 * gfile has a getter, while glevel, isplaying and prob have setters only.
	 */
	private String gfile;
	private String glevel;
	private String isplaying;
	private String prob;
	private String city;

	private String uid;
	private String index;
	private String sign;
	private String address;
	private String des;
	private String sphoto;
	private String gid;
	private String grole;
	/**
	 * slevel and ulevel are strings, while slevelper and ulevelper are doubles. Nothing here keeps
	 * each level string and its progress value in step.
	 */
	private String slevel;
	private String ulevel;
	/**
	 * meili and caifu are strings, so any numeric use needs parsing by the caller.
	 */
	private String meili;
	private String caifu;
	/**
	 * Primitive doubles default to 0.0 when never set, unlike the String fields, which default to
	 * null.
	 */
	private double slevelper;
	private double ulevelper;
	/**
	 * Boxed Integer, so getVip and getAtype return null when never set. Unboxing that null into an
	 * int throws NullPointerException.
	 */
	private Integer vip;
	private Integer atype;
	/**
	 * JSONArray不能序列化，随Intent传递时不带它
	 */
	private transient JSONArray itype;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserIndex(String userIndex) {
		this.userIndex = userIndex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setStarBody(String starBody) {
		this.starBody = starBody;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public void setBirthyear(String birthyear) {
		this.birthyear = birthyear;
	}

	public void setBirhday(String birhday) {
		this.birhday = birhday;
	}

	public void setTjr(String tjr) {
		this.tjr = tjr;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	public void setSkills(String skills) {
		this.skills = skills;
	}

	public void setPhoto1(String photo1) {
		this.photo1 = photo1;
	}

	public void setPhoto2(String photo2) {
		this.photo2 = photo2;
	}

	public void setPhoto3(String photo3) {
		this.photo3 = photo3;
	}

	public void setPhoto4(String photo4) {
		this.photo4 = photo4;
	}

	public void setPhoto5(String photo5) {
		this.photo5 = photo5;
	}

	public void setPhoto6(String photo6) {
		this.photo6 = photo6;
	}

	public void setPhoto7(String photo7) {
		this.photo7 = photo7;
	}

	public void setPhoto8(String photo8) {
		this.photo8 = photo8;
	}

	public void setPhoto9(String photo9) {
		this.photo9 = photo9;
	}

	public void setFanscount(String fanscount) {
		this.fanscount = fanscount;
	}

	public void setStarvalue(String starvalue) {
		this.starvalue = starvalue;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setDream(String dream) {
		this.dream = dream;
	}

	/**
	 * Same field as getBg, so setPoster changes what both return.
	 */
	public String getPoster() {
		return poster;
	}

	/**
	 * 个人背景图的fid，即海报poster
	 */
	public String getBg() {
		return poster;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setStarName(String starName) {
		this.starName = starName;
	}

	public void setC_qq(String c_qq) {
		this.c_qq = c_qq;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIntimacy() {
		return intimacy;
	}

	public void setIntimacy(String intimacy) {
		this.intimacy = intimacy;
	}

	public void setLoguser(String loguser) {
		this.loguser = loguser;
	}

	public void setProxy(String proxy) {
		this.proxy = proxy;
	}

	public String getMphoto() {
		return mphoto;
	}

	public void setMphoto(String mphoto) {
		this.mphoto = mphoto;
	}

	public String getPphoto() {
		return pphoto;
	}

	public void setPphoto(String pphoto) {
		this.pphoto = pphoto;
	}

	public String getGfile() {
		return gfile;
	}

	public void setGfile(String gfile) {
		this.gfile = gfile;
	}

	public void setGlevel(String glevel) {
		this.glevel = glevel;
	}

	public void setIsplaying(String isplaying) {
		this.isplaying = isplaying;
	}

	public void setProb(String prob) {
		this.prob = prob;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getSphoto() {
		return sphoto;
	}

	public void setSphoto(String sphoto) {
		this.sphoto = sphoto;
	}

	public String getGid() {
		return gid;
	}

	public void setGid(String gid) {
		this.gid = gid;
	}

	public String getGrole() {
		return grole;
	}

	public void setGrole(String grole) {
		this.grole = grole;
	}

	public String getSlevel() {
		return slevel;
	}

	public void setSlevel(String slevel) {
		this.slevel = slevel;
	}

	public String getUlevel() {
		return ulevel;
	}

	public void setUlevel(String ulevel) {
		this.ulevel = ulevel;
	}

	public String getMeili() {
		return meili;
	}

	public void setMeili(String meili) {
		this.meili = meili;
	}

	public String getCaifu() {
		return caifu;
	}

	public void setCaifu(String caifu) {
		this.caifu = caifu;
	}

	public double getSlevelper() {
		return slevelper;
	}

	public void setSlevelper(double slevelper) {
		this.slevelper = slevelper;
	}

	public double getUlevelper() {
		return ulevelper;
	}

	public void setUlevelper(double ulevelper) {
		this.ulevelper = ulevelper;
	}

	public Integer getVip() {
		return vip;
	}

	public void setVip(Integer vip) {
		this.vip = vip;
	}

	public Integer getAtype() {
		return atype;
	}

	public void setAtype(Integer atype) {
		this.atype = atype;
	}

	/**
	 * itype has a setter but no getter. After serialization and deserialization it comes back
	 * null, because the field is transient.
	 */
	public void setItype(JSONArray itype) {
		this.itype = itype;
	}
}
