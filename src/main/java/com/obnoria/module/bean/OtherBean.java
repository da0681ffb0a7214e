package com.obnoria.module.bean;

import java.io.Serializable;

/**
 * A small value passed between screens and their lists: a grid action (x: 1 add, 2 preview,
 * 3 delete) on row y, a share or menu entry (img, name), an answer (content, isCheck, isCorrect,
 * num, id) or a two-level picker's choice (option1/option2 with their ids).
 */
public class OtherBean implements Serializable {
    private Integer x;
    private Integer y;
    private Integer img;
    private String name;
    private String content;
    private Boolean isCheck;
    private Boolean isCorrect;
    private String num;
    private String id;
    private String option1;
    private String option2;
    private String option1Id;
    private String option2Id;

    public Integer getX() { return x; }
    public void setX(Integer x) { this.x = x; }
    public Integer getY() { return y; }
    public void setY(Integer y) { this.y = y; }
    public Integer getImg() { return img; }
    public void setImg(Integer img) { this.img = img; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public Boolean isCheck() { return isCheck; }
    public void setCheck(Boolean check) { isCheck = check; }
    public Boolean isCorrect() { return isCorrect; }
    public void setCorrect(Boolean correct) { isCorrect = correct; }
    public String getNum() { return num; }
    public void setNum(String num) { this.num = num; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getOption1() { return option1; }
    public void setOption1(String option1) { this.option1 = option1; }
    public String getOption2() { return option2; }
    public void setOption2(String option2) { this.option2 = option2; }
    public String getOption1Id() { return option1Id; }
    public void setOption1Id(String option1Id) { this.option1Id = option1Id; }
    public String getOption2Id() { return option2Id; }
    public void setOption2Id(String option2Id) { this.option2Id = option2Id; }
}
