/*
 * Carries one PROFILE row as plain fields with getters and setters. Unlike Dialog and Message it
 * holds no session or relations, so loading, saving and deleting go through ProfileDao directly,
 * and nothing is fetched lazily.
 */
package cn.dorridex.carcar;

public class Profile {

    /**
     * Null until ProfileDao inserts the object and writes the assigned row id back.
     */
    private Long id;
    private String user_id;
    private String nick_name;
    /**
     * Boxed like the other non-text fields, so null stands for an absent value and is stored as
     * SQL NULL.
     */
    private Integer sex;
    /**
     * Kept as a nullable Long; ProfileDao reads and writes it unchanged as an INTEGER column.
     */
    private Long birthday;
    private String hometown;
    private String school;
    private String job;
    private String signature;
    private String phone;
    private String avatar;
    /**
     * Stored as a single TEXT column; this class does not split or parse it.
     */
    private String pics;
    private String driving_licence;
    private String car_licence;
    /**
     * Like every String field here, it may be null, and ProfileDao then leaves the column NULL.
     */
    private String identify_card;

    /**
     * Leaves all fields null, including id, so an insert gets its key from SQLite.
     */
    public Profile() {
    }

    /**
     * Sets only the key, leaving every other field null.
     */
    public Profile(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order ProfileDao uses, so its readEntity can pass column
     * values positionally.
     */
    public Profile(Long id, String user_id, String nick_name, Integer sex, Long birthday, String hometown, String school, String job, String signature, String phone, String avatar, String pics, String driving_licence, String car_licence, String identify_card) {
        this.id = id;
        this.user_id = user_id;
        this.nick_name = nick_name;
        this.sex = sex;
        this.birthday = birthday;
        this.hometown = hometown;
        this.school = school;
        this.job = job;
        this.signature = signature;
        this.phone = phone;
        this.avatar = avatar;
        this.pics = pics;
        this.driving_licence = driving_licence;
        this.car_licence = car_licence;
        this.identify_card = identify_card;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Long getBirthday() {
        return birthday;
    }

    public void setBirthday(Long birthday) {
        this.birthday = birthday;
    }

    public String getHometown() {
        return hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public String getDriving_licence() {
        return driving_licence;
    }

    public void setDriving_licence(String driving_licence) {
        this.driving_licence = driving_licence;
    }

    public String getCar_licence() {
        return car_licence;
    }

    public void setCar_licence(String car_licence) {
        this.car_licence = car_licence;
    }

    public String getIdentify_card() {
        return identify_card;
    }

    public void setIdentify_card(String identify_card) {
        this.identify_card = identify_card;
    }

}
