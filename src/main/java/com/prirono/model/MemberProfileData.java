package com.prirono.model;

/**
 * One member of the collector: picture placeholder, member number, name, phone, address, e-mail
 * and the Base64 text of the member's picture.
 */
public class MemberProfileData {

    private int image;
    private String memberNo;
    private String name;
    private String phone;
    private String address;
    private String email;
    private String profPic;

    public MemberProfileData(int image, String memberNo, String name, String phone, String address, String email, String profPic) {
        this.image = image;
        this.memberNo = memberNo;
        this.name = name;
        this.phone = phone;
        this.address = address;
        this.email = email;
        this.profPic = profPic;
    }

    public String getMemberNo() {
        return memberNo;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getProfPic() {
        return profPic;
    }
}
