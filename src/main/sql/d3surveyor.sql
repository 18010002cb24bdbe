-- The database that src/main/res/raw/d3surveyor.zip carries; the README tells how to rebuild it.
-- Types: professions 1 to 5; parts are multiples of 100, their equipment the types in between;
-- magic properties 5, 8 and 9 are base properties.
PRAGMA user_version = 1;

CREATE TABLE d3_profession (type INTEGER, english TEXT, chinese TEXT, chinesetw TEXT);
INSERT INTO d3_profession VALUES
  (1, 'Barbarian', '野蛮人', '野蠻人'),
  (2, 'Monk', '武僧', '武僧'),
  (3, 'Demon Hunter', '猎魔人', '獵魔人'),
  (4, 'Witch Doctor', '巫医', '巫醫'),
  (5, 'Wizard', '魔法师', '魔法師');

CREATE TABLE d3_level_type (type INTEGER, english TEXT, chinese TEXT, chinesetw TEXT);
INSERT INTO d3_level_type VALUES
  (10, 'Legendary', '传奇', '傳奇'),
  (20, 'Rare', '稀有', '稀有'),
  (30, 'Magic', '魔法', '魔法'),
  (40, 'Fine', '精良', '精良'),
  (50, 'Common', '普通', '普通');

-- p_types: bit 1 << (profession - 1) for each profession that can use the equipment.
CREATE TABLE d3_equipment_type (type INTEGER, english TEXT, chinese TEXT, chinesetw TEXT, p_types INTEGER);
INSERT INTO d3_equipment_type VALUES
  (400, 'Off-Hand', '副手', '副手', 31),
  (401, 'Shield', '盾牌', '盾牌', 31),
  (402, 'Source', '法器', '法器', 16),
  (403, 'Mojo', '咒物', '咒物', 8),
  (404, 'Quiver', '箭袋', '箭袋', 4),
  (1000, 'Head', '头部', '頭部', 31),
  (1001, 'Helm', '头盔', '頭盔', 31),
  (1002, 'Spirit Stone', '灵石', '靈石', 2),
  (1003, 'Wizard Hat', '巫师帽', '巫師帽', 16),
  (1004, 'Voodoo Mask', '巫毒面具', '巫毒面具', 8),
  (1100, 'Shoulders', '肩部', '肩部', 31),
  (1101, 'Pauldrons', '护肩', '護肩', 31),
  (1200, 'Torso', '躯干', '軀幹', 31),
  (1201, 'Chest Armor', '胸甲', '胸甲', 31),
  (1202, 'Cloak', '披风', '披風', 4),
  (1300, 'Wrists', '手腕', '手腕', 31),
  (1301, 'Bracers', '护腕', '護腕', 31),
  (1400, 'Hands', '手部', '手部', 31),
  (1401, 'Gloves', '手套', '手套', 31),
  (1500, 'Waist', '腰部', '腰部', 31),
  (1501, 'Belt', '腰带', '腰帶', 31),
  (1502, 'Mighty Belt', '重型腰带', '重型腰帶', 1),
  (1600, 'Legs', '腿部', '腿部', 31),
  (1601, 'Pants', '裤子', '褲子', 31),
  (1700, 'Feet', '脚部', '腳部', 31),
  (1701, 'Boots', '靴子', '靴子', 31),
  (1800, 'Neck', '颈部', '頸部', 31),
  (1801, 'Amulet', '护身符', '護身符', 31),
  (1900, 'Finger', '手指', '手指', 31),
  (1901, 'Ring', '戒指', '戒指', 31);

-- percentage 1: the values are percentages.
CREATE TABLE d3_magic_property (type INTEGER, english TEXT, chinese TEXT, chinesetw TEXT, percentage INTEGER);
INSERT INTO d3_magic_property VALUES
  (1, 'Strength', '力量', '力量', 0),
  (2, 'Dexterity', '敏捷', '敏捷', 0),
  (3, 'Intelligence', '智力', '智力', 0),
  (4, 'Vitality', '体能', '體能', 0),
  (5, 'Armor', '护甲', '護甲', 0),
  (8, 'Block Chance', '格挡几率', '格擋機率', 1),
  (9, 'Damage', '伤害', '傷害', 0),
  (10, 'Life', '生命', '生命', 1),
  (11, 'Critical Hit Chance', '暴击几率', '暴擊機率', 1),
  (12, 'Attack Speed', '攻击速度', '攻擊速度', 1),
  (13, 'All Resistance', '全抗性', '全抗性', 0),
  (14, 'Magic Find', '魔法寻获', '魔法尋獲', 1),
  (15, 'Gold Find', '金币寻获', '金幣尋獲', 1),
  (16, 'Movement Speed', '移动速度', '移動速度', 1);

-- level: the item level from which a property reaches its max value; lower levels are rarer.
-- Every equipment gets the four attributes and some of the others, for each profession it has.
CREATE TABLE d3_property_level (e_type INTEGER, p_type INTEGER, m_type INTEGER, level INTEGER);
INSERT INTO d3_property_level
  SELECT e.type, p.type, m.type, 10 * (1 + (e.type + p.type + m.type) % 5)
  FROM d3_equipment_type e, d3_profession p, d3_magic_property m
  WHERE e.type % 100 <> 0 AND e.p_types & (1 << (p.type - 1)) <> 0
    AND (m.type < 5 OR (m.type > 9 AND (e.type + m.type) % 3 <> 0));

CREATE TABLE d3_equipment_value (e_type INTEGER, m_type INTEGER, minvalue INTEGER, maxvalue INTEGER);
INSERT INTO d3_equipment_value VALUES
  (401, 5, 300, 600), (401, 8, 12, 20), (402, 9, 30, 90), (403, 9, 20, 80),
  (1001, 5, 200, 400), (1002, 5, 220, 420), (1003, 5, 180, 380), (1004, 5, 190, 390),
  (1101, 5, 210, 410), (1201, 5, 300, 550), (1202, 5, 280, 520), (1301, 5, 120, 260),
  (1401, 5, 150, 300), (1501, 5, 140, 280), (1502, 5, 170, 330), (1601, 5, 260, 500),
  (1701, 5, 160, 320);
WITH v (m_type, minvalue, maxvalue) AS (VALUES
  (1, 10, 200), (2, 10, 200), (3, 10, 200), (4, 10, 200), (10, 1, 12), (11, 1, 6),
  (12, 1, 9), (13, 5, 80), (14, 1, 20), (15, 1, 20), (16, 1, 12))
INSERT INTO d3_equipment_value
  SELECT DISTINCT l.e_type, v.m_type, v.minvalue, v.maxvalue
  FROM d3_property_level l JOIN v ON v.m_type = l.m_type;
