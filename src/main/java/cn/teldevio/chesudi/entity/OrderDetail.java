/*
 * Holds one order's detail parsed from a single JSON object: times, statuses, money amounts mostly
 * kept as strings, and nested entities for car, renter, owner, rent money, address, extra info,
 * licence statuses, cancel reason and violation. praseFromJson fills flat fields through setters
 * and nested ones through JSONUtils.getRFEntity with a fresh instance each. The renter predicates
 * mix the parsed renterLicenseStatus with the logged-in user from SessionManager, so they need
 * praseFromJson to have run and a session user to exist. toString calls toString on rentMoney,
 * orderCar, orderRenter and orderOwner, so those must be non-null.
 */
package cn.teldevio.chesudi.entity;

import android.text.TextUtils;

import cn.teldevio.chesudi.SessionManager;
import cn.teldevio.project.entity.RFEntityImp;
import cn.teldevio.project.utils.JSONUtils;

public class OrderDetail implements RFEntityImp {

    private String orderId;
    private String startTime;
    private String endTime;
    /**
     * These nested entities are read from JSON keys that differ from the field names: "car" fills
     * orderCar, "renter" fills orderRenter and "owner" fills orderOwner, while rentMoney keeps its
     * own name.
     */
    private OrderRentMoney rentMoney;
    private OrderCar orderCar;
    private OrderRenter orderRenter;
    /**
     * Read with getInt, like every int field here, while most amounts and times stay as strings.
     */
    private int expirePayTime;

    /**
     * orderStatus and status come from two separate keys, "orderStatus" and "status", and are kept
     * apart.
     */
    private int orderStatus;
    private String preferential;
    private String insurance;
    private int userType;
    private OrderOwner orderOwner;
    /**
     * Separate from startTime and endTime; each of the four times comes from its own JSON key.
     */
    private String orderStartTime;
    private String orderEndTime;
    /**
     * The only double field, read with getDouble from "userBreachMoney"; breachMoney below holds a
     * separate string from "breachMoney".
     */
    private double userBreachMoney;
    private int status;

    /**
     * Assigned directly in praseFromJson and exposed only through a getter.
     */
    private AddressInfo addressInfo;

    private String qrcode;
    private int pertorlWay;
    private int requestType;
    /**
     * These distance, petrol and damage values stay as the raw JSON strings, so any arithmetic on
     * them needs parsing by the caller.
     */
    private String driveDistance;
    private String distance;
    private String distanceMoney;
    private String petrolPrice;
    private String petrolMoney;
    private String carDamage;


    private String trafficMsg;
    private String trafficMoney;
    private String breachMoney;
    private String payUrl;
    private int payLog;

    private int returnDeposit;// 退押情况
    private String returnDepositMoney;// 退押金额
    private int payTime;// 押金支付时间
    private int returnOrder;// 退单截止时间
    private String returnTotalMoney;// 预退款明细 - 总计
    @Deprecated
    private String frozenMoney;// 押金冻结交易流水号
    private String subStartTime;// 副卡开始时间,
    private String subEndTime;// 副卡结束时间
    private String orderPreferential;
    private String subPreferential;
    /**
     * Capitalised to match the JSON key "OrderPreferentialName"; the setter assigns it without
     * this because the parameter name differs in case.
     */
    private String OrderPreferentialName;
    /**
     * Public and set directly in praseFromJson, with no getter or setter.
     */
    public ExtInfo extInfo;
    private int subOrderStatus;
    private String subInsurance;

    /**
     * Like addressInfo, set only inside praseFromJson and read through a getter.
     */
    private CancelReason cancelReason;
    private OrderDetailOwnerLicenseStatus ownerLicenseStatus;
    /**
     * Public because the renter predicates below read identityStatus and driverLicenseStatus from
     * it; they throw NullPointerException while it is null.
     */
    public OrderDetailRenterLicenseStatus renterLicenseStatus;

    private Violation violation;

    public Violation getViolation() {
        return violation;
    }

    public void setViolation(Violation violation) {
        this.violation = violation;
    }

    public CancelReason getCancelReason() {
        return cancelReason;
    }

    public OrderDetailOwnerLicenseStatus getOwnerLicenseStatus() {
        return ownerLicenseStatus;
    }

    public void setOwnerLicenseStatus(OrderDetailOwnerLicenseStatus ownerLicenseStatus) {
        this.ownerLicenseStatus = ownerLicenseStatus;
    }

    public AddressInfo getAddressInfo() {
        return addressInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderPreferential() {
        return orderPreferential;
    }

    public void setOrderPreferential(String orderPreferential) {
        this.orderPreferential = orderPreferential;
    }

    public String getSubPreferential() {
        return subPreferential;
    }

    public void setSubPreferential(String subPreferential) {
        this.subPreferential = subPreferential;
    }

    public String getStartTime() {
        return startTime;
    }

    public double getUserBreachMoney() {
        return userBreachMoney;
    }

    public void setUserBreachMoney(double userBreachMoney) {
        this.userBreachMoney = userBreachMoney;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public OrderCar getOrderCar() {
        return orderCar;
    }

    public void setOrderCar(OrderCar orderCar) {
        this.orderCar = orderCar;
    }

    public OrderRenter getOrderRenter() {
        return orderRenter;
    }

    public void setOrderRenter(OrderRenter orderRenter) {
        this.orderRenter = orderRenter;
    }

    public int getExpirePayTime() {
        return expirePayTime;
    }

    public void setExpirePayTime(int expirePayTime) {
        this.expirePayTime = expirePayTime;
    }

    public OrderRentMoney getRentMoney() {
        return rentMoney;
    }

    public void setRentMoney(OrderRentMoney rentMoney) {
        this.rentMoney = rentMoney;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPreferential() {
        return preferential;
    }

    public String getBreachMoney() {
        return breachMoney;
    }

    public void setBreachMoney(String breachMoney) {
        this.breachMoney = breachMoney;
    }

    public void setPreferential(String preferential) {
        this.preferential = preferential;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public OrderOwner getOrderOwner() {
        return orderOwner;
    }

    public void setOrderOwner(OrderOwner orderOwner) {
        this.orderOwner = orderOwner;
    }

    public String getOrderStartTime() {
        return orderStartTime;
    }

    public void setOrderStartTime(String orderStartTime) {
        this.orderStartTime = orderStartTime;
    }

    public String getOrderEndTime() {
        return orderEndTime;
    }

    public void setOrderEndTime(String orderEndTime) {
        this.orderEndTime = orderEndTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getQrcode() {
        return qrcode;
    }

    public void setQrcode(String qrcode) {
        this.qrcode = qrcode;
    }

    public int getPertorlWay() {
        return pertorlWay;
    }

    public void setPertorlWay(int pertorlWay) {
        this.pertorlWay = pertorlWay;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public String getDriveDistance() {
        return driveDistance;
    }

    public void setDriveDistance(String driveDistance) {
        this.driveDistance = driveDistance;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDistanceMoney() {
        return distanceMoney;
    }

    public void setDistanceMoney(String distanceMoney) {
        this.distanceMoney = distanceMoney;
    }

    public String getPetrolPrice() {
        return petrolPrice;
    }

    public void setPetrolPrice(String petrolPrice) {
        this.petrolPrice = petrolPrice;
    }

    public String getPetrolMoney() {
        return petrolMoney;
    }

    public void setPetrolMoney(String petrolMoney) {
        this.petrolMoney = petrolMoney;
    }

    public String getCarDamage() {
        return carDamage;
    }

    public void setCarDamage(String carDamage) {
        this.carDamage = carDamage;
    }

    public String getTrafficMsg() {
        return trafficMsg;
    }

    public void setTrafficMsg(String trafficMsg) {
        this.trafficMsg = trafficMsg;
    }

    public String getTrafficMoney() {
        return trafficMoney;
    }

    public void setTrafficMoney(String trafficMoney) {
        this.trafficMoney = trafficMoney;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public void setPayUrl(String payUrl) {
        this.payUrl = payUrl;
    }

    public int getPayLog() {
        return payLog;
    }

    public void setPayLog(int payLog) {
        this.payLog = payLog;
    }

    public int getReturnDeposit() {
        return returnDeposit;
    }

    public void setReturnDeposit(int returnDeposit) {
        this.returnDeposit = returnDeposit;
    }

    public String getReturnDepositMoney() {
        return returnDepositMoney;
    }

    public void setReturnDepositMoney(String returnDepositMoney) {
        this.returnDepositMoney = returnDepositMoney;
    }

    public int getPayTime() {
        return payTime;
    }

    public void setPayTime(int payTime) {
        this.payTime = payTime;
    }

    public int getReturnOrder() {
        return returnOrder;
    }

    public void setReturnOrder(int returnOrder) {
        this.returnOrder = returnOrder;
    }

    public String getReturnTotalMoney() {
        return returnTotalMoney;
    }

    public void setReturnTotalMoney(String returnTotalMoney) {
        this.returnTotalMoney = returnTotalMoney;
    }

    public String getFrozenMoney() {
        return frozenMoney;
    }

    public void setFrozenMoney(String frozenMoney) {
        this.frozenMoney = frozenMoney;
    }

    public String getSubStartTime() {
        return subStartTime;
    }

    public void setSubStartTime(String subStartTime) {
        this.subStartTime = subStartTime;
    }

    public String getSubEndTime() {
        return subEndTime;
    }

    public void setSubEndTime(String subEndTime) {
        this.subEndTime = subEndTime;
    }

    public String getOrderPreferentialName() {
        return OrderPreferentialName;
    }

    public void setOrderPreferentialName(String orderPreferentialName) {
        OrderPreferentialName = orderPreferentialName;
    }

    public int getSubOrderStatus() {
        return subOrderStatus;
    }

    public void setSubOrderStatus(int subOrderStatus) {
        this.subOrderStatus = subOrderStatus;
    }

    public String getSubInsurance() {
        return subInsurance;
    }

    public void setSubInsurance(String subInsurance) {
        this.subInsurance = subInsurance;
    }

    /**
     * Both renter licence statuses must equal 2 and the session renter must be active; the &&
     * order means the session is only consulted when both statuses are 2. Example: identity 2,
     * licence 2 and getRenterIsActived() 1 gives true; identity 2, licence 0 gives false without
     * reading the session.
     */
    public boolean isZuKeAuthOK (){
        return renterLicenseStatus.identityStatus == 2 && renterLicenseStatus.driverLicenseStatus == 2 && isZuKeActived();
    }

    /**
     * Reads the logged-in user from SessionManager rather than this order, so the result follows
     * the current session, and getUser() must return a user.
     */
    public boolean isZuKeActived (){
        return SessionManager.getInstance().getUser().getRenterIsActived() == 1;
    }

    /*
     * ************** 本地判断 ********************
     */

    /**
     * 是否有非同一人判断
     */
    public boolean isCombineFailReason (){
        // The note comes from the session user's renter, not from this order; TextUtils.isEmpty
        // covers a null or empty note before contains is called, and an active renter always
        // yields false.
        String note = SessionManager.getInstance().getUser().getRenter().getNote();
        return !TextUtils.isEmpty(note) && note.contains("非同一人") && !isZuKeActived();
    }

    public boolean isZuKeAuthIng (){
        // True when not fully approved, nothing is missing (-1) and neither status is 1. Example:
        // identity 0 and licence 2 gives true; identity 2 and licence 2 with an inactive renter
        // also gives true; identity 1 and licence 0 gives false.
        return !isZuKeAuthOK() && !isZuKeUnUpload() && renterLicenseStatus.identityStatus != 1 && renterLicenseStatus.driverLicenseStatus != 1 ;
    }

    public boolean isZuKeUnUpload (){
        // Either status of -1 counts as not uploaded, e.g. identity -1 with licence 2 gives true.
        return renterLicenseStatus.identityStatus == -1 || renterLicenseStatus.driverLicenseStatus == -1;
    }

    public boolean isZukeAuthAllFail (){
        // Needs both statuses to be 1; identity 1 with licence 2 gives false here, and
        // isZuKeAuthIng is false for that case too because one status is 1.
        return renterLicenseStatus.identityStatus == 1 && renterLicenseStatus.driverLicenseStatus == 1;
    }

    @Override
    public OrderDetail newObject() {
        return new OrderDetail();
    }

    @Override
    public void praseFromJson(JSONUtils jsonUtils) {
        // Each key is read independently through plain setters or fresh nested instances, so the
        // order of these calls does not change the result.
        setOrderId(jsonUtils.getString("orderId"));
        setStartTime(jsonUtils.getString("startTime"));
        setEndTime(jsonUtils.getString("endTime"));
        setExpirePayTime(jsonUtils.getInt("expirePayTime"));
        setQrcode(jsonUtils.getString("qrcode"));
        // getRFEntity is given a new OrderCar to fill from the "car" object.
        setOrderCar(JSONUtils.getRFEntity(jsonUtils.getJSONObject("car"),
                new OrderCar()));
        setOrderRenter(JSONUtils.getRFEntity(jsonUtils.getJSONObject("renter"),
                new OrderRenter()));
        setRentMoney(JSONUtils.getRFEntity(jsonUtils.getJSONObject("rentMoney"),
                new OrderRentMoney()));
        setOrderOwner(JSONUtils.getRFEntity(
                jsonUtils.getJSONObject("owner"), new OrderOwner()));
        // extInfo and addressInfo bypass setters; addressInfo has none.
        extInfo = JSONUtils.getRFEntity(jsonUtils.getJSONObject("extInfo"),new ExtInfo());
        addressInfo = JSONUtils.getRFEntity(jsonUtils.getJSONObject("addressInfo"),new AddressInfo());
        setOrderStatus(jsonUtils.getInt("orderStatus"));

        setInsurance(jsonUtils.getString("insurance"));
        setPreferential(jsonUtils.getString("preferential"));
        setUserType(jsonUtils.getInt("userType"));
        setOrderEndTime(jsonUtils.getString("orderEndTime"));
        setOrderStartTime(jsonUtils.getString("orderStartTime"));
        setStatus(jsonUtils.getInt("status"));
        setPertorlWay(jsonUtils.getInt("pertorlWay"));
        setRequestType(jsonUtils.getInt("requestType"));
        setDriveDistance(jsonUtils.getString("driveDistance"));
        setDistance(jsonUtils.getString("distance"));
        setDistanceMoney(jsonUtils.getString("distanceMoney"));
        setPetrolPrice(jsonUtils.getString("petrolPrice"));
        setPetrolMoney(jsonUtils.getString("petrolMoney"));
        setCarDamage(jsonUtils.getString("carDamage"));
        setPayLog(jsonUtils.getInt("payLog"));
        setTrafficMoney(jsonUtils.getString("trafficMoney"));
        setPayUrl(jsonUtils.getString("payUrl"));
        setTrafficMsg(jsonUtils.getString("trafficMsg"));
        setReturnDeposit(jsonUtils.getInt("returnDeposit"));
        setReturnDepositMoney(jsonUtils.getString("returnDepositMoney"));
        setPayTime(jsonUtils.getInt("payTime"));
        setReturnOrder(jsonUtils.getInt("returnOrder"));
        setReturnTotalMoney(jsonUtils.getString("returnTotalMoney"));
        // frozenMoney is still read and stored even though the field is deprecated.
        setFrozenMoney(jsonUtils.getString("frozenMoney"));
        setBreachMoney(jsonUtils.getString("breachMoney"));
        setUserBreachMoney(jsonUtils.getDouble("userBreachMoney"));
        setSubStartTime(jsonUtils.getString("subStartTime"));
        setSubEndTime(jsonUtils.getString("subEndTime"));
        setOrderPreferential(jsonUtils.getString("orderPreferential"));
        setSubPreferential(jsonUtils.getString("subPreferential"));
        setOrderPreferentialName(jsonUtils.getString("OrderPreferentialName"));
        setSubOrderStatus(jsonUtils.getInt("subOrderStatus"));
        setSubInsurance(jsonUtils.getString("subInsurance"));
        // Both licence statuses are assigned directly; the renter predicates above depend on
        // renterLicenseStatus being set here.
        ownerLicenseStatus = JSONUtils.getRFEntity(jsonUtils.getJSONObject("ownerLicenseStatus"),new OrderDetailOwnerLicenseStatus());
        renterLicenseStatus = JSONUtils.getRFEntity(jsonUtils.getJSONObject("renterLicenseStatus"),new OrderDetailRenterLicenseStatus());

        // cancelReason has no setter, so this is the only place it is set.
        cancelReason = JSONUtils.getRFEntity(jsonUtils.getJSONObject("cancelReason"),new CancelReason());

        setViolation(JSONUtils.getRFEntity(jsonUtils.getJSONObject("violation"),new Violation()));
    }

    @Override
    public String toString() {
        // Covers only part of the fields: address info, extra info, licence statuses, cancel
        // reason, violation, qrcode, payTime, breachMoney, userBreachMoney, subOrderStatus,
        // subInsurance and OrderPreferentialName are left out.
        return "OrderDetail [orderId=" + orderId + ", startTime=" + startTime
                + ", endTime=" + endTime + ", rentMoney=" + rentMoney.toString()
                + ", orderCar=" + orderCar.toString() + ", orderRenter="
                + orderRenter.toString() + ", expirePayTime=" + expirePayTime
                + ", orderStatus=" + orderStatus + ", status=" + status
                + ", preferential=" + preferential + ", insurance=" + insurance
                + ", userType=" + userType + ", orderOwner=" + orderOwner.toString()
                + ", orderStartTime=" + orderStartTime + ", orderEndTime="
                + orderEndTime + ", pertorlWay=" + pertorlWay + ", requestType="
                + requestType + ", driveDistance=" + driveDistance + ", distance="
                + distance + ", distanceMoney=" + distanceMoney + ", petrolPrice="
                + petrolPrice + ", petrolMoney=" + petrolMoney + ", carDamage="
                + carDamage + ", trafficMsg=" + trafficMsg + ", trafficMoney="
                + trafficMoney + ", payUrl=" + payUrl + ", payLog=" + payLog
                + " returnDeposit= " + returnDeposit
                + "returnDepositMoney= " + returnDepositMoney
                + "returnOrder = " + returnOrder
                + " returnTotalMoney = " + returnTotalMoney
                + " frozenMoney = " + frozenMoney
                + " subStartTime = " + subStartTime
                + " subEndTime = " + subEndTime
                + " orderPreferential = " + orderPreferential
                + " subPreferential = " + subPreferential + "]";
    }
}
