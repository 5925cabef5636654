-- Schema and sample rows of the app's database, run once when it is created.
-- Statements are split on semicolons, so the text holds none.
create table bible (
    _id integer primary key autoincrement,
    testament text, passus_no text, passus text, chapter text, chapter_no text,
    nodus text, nodus_text text, content_text text, en_content_text text,
    en_testament text, en_passus text, en_chapter text,
    bookmark integer not null default 0, wish_list integer not null default 0
);
create table bible_play_his (
    testament text, passus_no text, passus text, chapter text, chapter_no text,
    nodus text, nodus_no text, seek_position integer
);
create table law_book (
    bookmark_id integer primary key autoincrement,
    law_no text, bookmark integer not null default 0, play_now integer not null default 0
);
insert into bible (testament, passus_no, passus, chapter, chapter_no, nodus, nodus_text,
    content_text, en_content_text, en_testament, en_passus, en_chapter, bookmark) values
('舊約', '01', '創世記', '第一章', '1', '1', '1', '示例經文，第一章第一節。', 'Sample text, chapter 1 verse 1.', 'Old Testament', 'Genesis', 'Chapter 1', 1),
('舊約', '01', '創世記', '第一章', '1', '2', '2', '示例經文，第一章第二節。', 'Sample text, chapter 1 verse 2.', 'Old Testament', 'Genesis', 'Chapter 1', 0),
('舊約', '01', '創世記', '第二章', '2', '1', '1', '示例經文，第二章第一節。', 'Sample text, chapter 2 verse 1.', 'Old Testament', 'Genesis', 'Chapter 2', 0),
('舊約', '01', '創世記', '第二章', '2', '2', '2', '示例經文，第二章第二節。', 'Sample text, chapter 2 verse 2.', 'Old Testament', 'Genesis', 'Chapter 2', 0),
('新約', '40', '馬太福音', '第一章', '1', '1', '1', '示例經文，馬太第一章第一節。', 'Sample text, Matthew 1 verse 1.', 'New Testament', 'Matthew', 'Chapter 1', 0),
('新約', '40', '馬太福音', '第一章', '1', '2', '2', '示例經文，馬太第一章第二節。', 'Sample text, Matthew 1 verse 2.', 'New Testament', 'Matthew', 'Chapter 1', 0),
('新約', '40', '馬太福音', '第二章', '2', '1', '1', '示例經文，馬太第二章第一節。', 'Sample text, Matthew 2 verse 1.', 'New Testament', 'Matthew', 'Chapter 2', 0),
('新約', '40', '馬太福音', '第二章', '2', '2', '2', '示例經文，馬太第二章第二節。', 'Sample text, Matthew 2 verse 2.', 'New Testament', 'Matthew', 'Chapter 2', 0);
insert into law_book (law_no, bookmark, play_now) values ('01', 1, 0), ('40', 0, 0);
