/*
 * Plain mutable holder for one student's profile, made of twenty-four String fields, each with a
 * matching getter and setter that read or write it with no validation, conversion or defaulting.
 * No call order is required. A field that has not been set reads back as null, and every value,
 * including dates, ids and coordinates, stays as the raw text it was given.
 */
package com.dorledor.tawjihi.utilities.objects;

public class CMSStudent {
    /**
     * These fields have no access modifier, so classes in this package can read and write them
     * directly and bypass the accessors. The names keep their capitalised, as-spelled forms, such
     * as CityOfRedince and Longitud. The accessor names are built from them, so renaming a field
     * means renaming its pair of methods to keep them matching.
     */
    String CityOfRedince,DateOfBirth,Faculty,FirstName,FullName,GenderId,IMSI,ImageLink,LastName,Lat,Longitud,
            MobileNumber,NationalityId,Operator,Password,PlatformId,PrimaryEmail,SecondaryEmail,SecondaryMobileNumber,
            Speciality,UniId,UniUserId,UniqRefNumber,NickName;

    public String getMobileNumber() {
        return MobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        MobileNumber = mobileNumber;
    }

    public String getPassword() {
        return Password;
    }

    /**
     * Stores the given text exactly as passed, with no checking or transformation; a null argument
     * clears the field back to null.
     */
    public void setPassword(String password) {
        Password = password;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getDateOfBirth() {
        return DateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        DateOfBirth = dateOfBirth;
    }

    public String getGenderId() {
        return GenderId;
    }

    public void setGenderId(String genderId) {
        GenderId = genderId;
    }

    public String getNationalityId() {
        return NationalityId;
    }

    public void setNationalityId(String nationalityId) {
        NationalityId = nationalityId;
    }

    public String getUniUserId() {
        return UniUserId;
    }

    public void setUniUserId(String uniUserId) {
        UniUserId = uniUserId;
    }

    public String getUniId() {
        return UniId;
    }

    public void setUniId(String uniId) {
        UniId = uniId;
    }

    public String getPrimaryEmail() {
        return PrimaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        PrimaryEmail = primaryEmail;
    }

    public String getFaculty() {
        return Faculty;
    }

    public void setFaculty(String faculty) {
        Faculty = faculty;
    }

    /**
     * Longitud and Lat are held as strings, so any numeric use needs parsing by the caller. A null
     * or non-numeric value passes through these accessors unchanged.
     */
    public String getLongitud() {
        return Longitud;
    }

    public void setLongitud(String longitud) {
        Longitud = longitud;
    }

    public String getLat() {
        return Lat;
    }

    public void setLat(String lat) {
        Lat = lat;
    }

    public String getImageLink() {
        return ImageLink;
    }

    public void setImageLink(String imageLink) {
        ImageLink = imageLink;
    }

    public String getUniqRefNumber() {
        return UniqRefNumber;
    }

    public void setUniqRefNumber(String uniqRefNumber) {
        UniqRefNumber = uniqRefNumber;
    }

    public String getSpeciality() {
        return Speciality;
    }

    public void setSpeciality(String speciality) {
        Speciality = speciality;
    }

    public String getPlatformId() {
        return PlatformId;
    }

    public void setPlatformId(String platformId) {
        PlatformId = platformId;
    }

    public String getOperator() {
        return Operator;
    }

    public void setOperator(String operator) {
        Operator = operator;
    }

    public String getCityOfRedince() {
        return CityOfRedince;
    }

    public void setCityOfRedince(String cityOfRedince) {
        CityOfRedince = cityOfRedince;
    }

    public String getIMSI() {
        return IMSI;
    }

    /**
     * The parameter has the same name as the field, so this. is required here. A bare IMSI = IMSI
     * would assign the parameter to itself and leave the field null.
     */
    public void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    public String getSecondaryEmail() {
        return SecondaryEmail;
    }

    public void setSecondaryEmail(String secondaryEmail) {
        SecondaryEmail = secondaryEmail;
    }

    public String getSecondaryMobileNumber() {
        return SecondaryMobileNumber;
    }

    public void setSecondaryMobileNumber(String secondaryMobileNumber) {
        SecondaryMobileNumber = secondaryMobileNumber;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }
}
