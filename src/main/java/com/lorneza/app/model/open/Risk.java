/*
 * Holds one client's answers to a questionnaire about licences, employers, relatives and managed
 * accounts. Some answers are plain strings and others are nested answer objects, each reached
 * through a getter and setter. Nothing is validated or converted here, so values stay as received.
 * isNull is the only logic: it tells a questionnaire with no answers apart from one with at least
 * one answer filled in.
 */
package com.lorneza.app.model.open;

public class Risk {
    private String account_type;//账户类型。0：无，1-9,11：卖空。10：转账
    private String licensee;//您或您的近亲是否有牌照
    private String licensed_corporation; //您或您的近亲是否是持牌机构雇员(不包括本公司)
    private String fdzq_employer;//您及您的近亲是否是本公司的雇员
    private String fdzq_affiliate_employer;//您及您的近亲是否是本公司母公司或子公司的雇员
    /**
     * Nested answer object; isNull only checks whether the reference is null, so an empty object
     * still counts as an answer.
     */
    private FdRelatives fdzq_employer_relatives;
    private Spouse spouse;//您的配偶是否为持牌机构雇员, 持牌人，持牌机构的公职人员或本公司的员工
    private Company public_company;//您或您的近亲的雇主是否为上市公司(非上市公司流通股占2%或以上)
	private CustomerAccount managed_margin_account;//您或您的近亲是否是持牌机构管理的投资账户的投资委托人
    private String managed_account;//您或您的近亲是否握有/管有受第三者基金经理管理的户口
    private String agree;//您是否明白您以往的投资经验并不代表您以后会有同样投资业绩，而且您不能收回任何本金保护或利润保证
    /**
     * Included in the isNull check like the answer fields, so a set result alone makes the form
     * count as filled.
     */
    private String name;//结果

	public String getAccount_type() {
		return account_type;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}

	public String getLicensee() {
		return licensee;
	}

	public void setLicensee(String licensee) {
		this.licensee = licensee;
	}

	public String getLicensed_corporation() {
		return licensed_corporation;
	}

	public void setLicensed_corporation(String licensed_corporation) {
		this.licensed_corporation = licensed_corporation;
	}

	public String getFdzq_employer() {
		return fdzq_employer;
	}

	public void setFdzq_employer(String fdzq_employer) {
		this.fdzq_employer = fdzq_employer;
	}

	public String getFdzq_affiliate_employer() {
		return fdzq_affiliate_employer;
	}

	public void setFdzq_affiliate_employer(String fdzq_affiliate_employer) {
		this.fdzq_affiliate_employer = fdzq_affiliate_employer;
	}

	public FdRelatives getFdzq_employer_relatives() {
		return fdzq_employer_relatives;
	}

	public void setFdzq_employer_relatives(FdRelatives fdzq_employer_relatives) {
		this.fdzq_employer_relatives = fdzq_employer_relatives;
	}

	public Spouse getSpouse() {
		return spouse;
	}

	public void setSpouse(Spouse spouse) {
		this.spouse = spouse;
	}

	public Company getPublic_company() {
		return public_company;
	}

	public void setPublic_company(Company public_company) {
		this.public_company = public_company;
	}

	public CustomerAccount getManaged_margin_account() {
		return managed_margin_account;
	}

	public void setManaged_margin_account(CustomerAccount managed_margin_account) {
		this.managed_margin_account = managed_margin_account;
	}

	public String getManaged_account() {
		return managed_account;
	}

	public void setManaged_account(String managed_account) {
		this.managed_account = managed_account;
	}

	public String getAgree() {
		return agree;
	}

	public void setAgree(String agree) {
		this.agree = agree;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns true only when all eleven listed fields are null, and account_type is not among
	 * them. For example, a Risk with only account_type set to "10" returns true, while one with
	 * only agree set returns false. An empty string counts as filled, since only null is tested.
	 */
	public boolean isNull(){
		if(licensee == null && licensed_corporation == null
				&& fdzq_employer == null && fdzq_employer_relatives == null
				&& fdzq_affiliate_employer == null && spouse == null && public_company == null
				&& managed_account == null && managed_margin_account == null && agree == null && name == null){
			return true;
		}
		return false;

	}
}
